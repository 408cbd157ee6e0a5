package cn.jpush.android.data;

import java.io.Serializable;

/**
 * 推送消息（随 Intent 传给 PushActivity）。
 */
public class c implements Serializable {
    private static final long serialVersionUID = 1L;
    /** 消息 id */
    public String c;
    /** 消息类型：0 为网页消息，其他交给 api.n 处理 */
    public int o;
}
