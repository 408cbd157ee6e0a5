/*
 * Delivers show-message requests to PushActivity on the main looper. A message with what 1 and a c
 * object in obj calls showMessage. The activity is held weakly, so a pending message does not keep
 * a finished activity in memory, and such a message is simply dropped.
 */
package cn.jpush.android.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

import cn.jpush.android.data.c;

/**
 * PushActivity 的主线程 Handler：what 1 显示消息。
 */
class f extends Handler {
    private final WeakReference<PushActivity> activity;

    f(PushActivity activity) {
        super(Looper.getMainLooper());
        this.activity = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        PushActivity a = activity.get();
        if (msg.what == 1 && a != null) {
            a.showMessage((c) msg.obj);
        }
    }
}
