/*
 * Opens the app for a push message that is not shown as a web page. It takes the package's launch
 * intent and starts it as a new task; when the package has no launch activity, it logs the message
 * id and does nothing.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;

import cn.jpush.android.data.c;
import cn.jpush.android.util.ae;

/**
 * 不以网页显示的消息的普通处理：打开应用。
 */
public class n {

    /**
     * @param flags 加在启动 Intent 上的标志（0 为无）
     */
    public static void a(Context ctx, c message, int flags) {
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        if (launch == null) {
            ae.d("PushMessage", "no launch activity for message " + message.c);
            return;
        }
        // NEW_TASK lets ctx be a non-Activity context; the caller's flags are OR-ed in, and 0 adds
        // none.
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | flags);
        ctx.startActivity(launch);
    }
}
