/*
 * Shows an update AlertDialog only when url is non-empty. force makes it non-cancelable and drops
 * the later button. The update button opens url through an ACTION_VIEW intent in a new task; a
 * failure to start it, such as no app handling the URL, is printed, not thrown.
 */
package com.dalterio.msdk.control;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * 版本更新提示：有地址时弹出。强制更新不能取消；可选更新可以“稍后”。点击“更新”用浏览器打开下载地址。
 */
public class UpdateDialogUtil {

    public static void showUpdateDialog(final Context context, boolean force, String desc, final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("版本更新")
                .setMessage(desc)
                .setCancelable(!force)
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // NEW_TASK lets context be a non-Activity context.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        // Only optional updates get a second button; a forced dialog offers just update, and back
        // does not close it.
        if (!force) {
            builder.setNegativeButton("稍后", null);
        }
        builder.show();
    }
}
