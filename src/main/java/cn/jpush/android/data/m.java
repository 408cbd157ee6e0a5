/*
 * Adds the web-page message fields on top of the base id and type, and travels with them when
 * serialized into an Intent.
 */
package cn.jpush.android.data;

/**
 * 网页（富媒体）消息。
 */
public class m extends c {
    private static final long serialVersionUID = 1L;
    /** 0 为可显示的网页消息 */
    public int H;
    /** 1 为关闭时回到应用 */
    public int F;
    /** 网页地址 */
    public String a;
    /** 本地副本路径 */
    public String L;
    /** 用全屏网页视图显示 */
    public boolean p_2;
}
