/*
 * Holds three independent helpers. unZipString reverses a Base64-then-gzip encoding of a reply
 * field. showMediaDialog builds a notice dialog around a WebView and reports its end through
 * ResultCallback. addAccount keeps a most-recent-first JSON array of saved accounts under the
 * accounts key of msdk_data.
 */
package com.dalterio.msdk.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dalterio.msdk.model.SdkDataStore;
import com.dalterio.sdk.core.interfaces.ResultCallback;
import com.dalterio.sdk.core.model.bean.UserInfoBean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * 平台公用方法：应答字段解码、公告弹窗、本地账号列表。
 */
public class MPublicUtil {

    /**
     * 应答中的压缩字段：Base64 解码，再 gzip 解压，按 UTF-8 还原成文本。无法解码时返回 ""。
     */
    public static String unZipString(Context context, String data) {
        if (TextUtils.isEmpty(data)) {
            return "";
        }
        try {
            // Base64.DEFAULT accepts line breaks in the input. Malformed Base64 and a bad gzip
            // header both throw into the catch, which returns "".
            InputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.decode(data, Base64.DEFAULT)));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            // Copies up to 1 KB per read until read returns -1 at end of stream.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            // Decoding happens only after all bytes are collected, so a multi-byte UTF-8 character
            // split across two reads stays intact.
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 在弹窗中用 WebView 显示公告页。closable 为 false 时玩家无法关闭；关闭后回调 callback.onSuccess，
     * 地址为空时不显示并回调 onFail。
     */
    public static void showMediaDialog(Context context, String url, boolean closable, boolean flag,
                                       final ResultCallback callback) {
        if (TextUtils.isEmpty(url)) {
            // No dialog is built for an empty url; onFail fires at once.
            callback.onFail("公告地址为空");
            return;
        }
        final Dialog dialog = new Dialog(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // Without closable there is no close button and back is disabled, so the dialog stays
        // until code dismisses it.
        if (closable) {
            Button close = new Button(context);
            close.setText("关闭");
            close.setOnClickListener(v -> dialog.dismiss());
            root.addView(close, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        WebView webView = new WebView(context);
        webView.setWebViewClient(new WebViewClient());
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.setContentView(root);
        dialog.setCancelable(closable);
        // Touches outside never close it, whatever closable is.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Success is reported with an empty Bundle however the dialog closes, by the close
                // button, the back key or code.
                callback.onSuccess(new Bundle());
            }
        });
        webView.loadUrl(url);
        dialog.show();
    }

    /**
     * 把账号放到本地账号列表的最前面（同名账号只保留一条）。
     */
    public static void addAccount(Context context, UserInfoBean bean) {
        // Uses the same msdk_data file as SdkDataStore, under its own accounts key.
        SharedPreferences prefs = context.getSharedPreferences(SdkDataStore.PREFS, Context.MODE_PRIVATE);
        try {
            // A missing key reads as an empty array; a stored value that is not a JSON array
            // throws, and the stored list stays unchanged.
            JSONArray old = new JSONArray(prefs.getString("accounts", "[]"));
            JSONArray list = new JSONArray();
            // The new account goes first, then each old entry with a different uname, so re-adding
            // moves it to the front: [b, a] plus a gives [a, b].
            list.put(new JSONObject().put("uname", bean.getUname()).put("vname", bean.getVname())
                    .put("pwd", bean.getPwd()));
            for (int i = 0; i < old.length(); i++) {
                JSONObject item = old.getJSONObject(i);
                if (!item.optString("uname").equals(bean.getUname())) {
                    list.put(item);
                }
            }
            prefs.edit().putString("accounts", list.toString()).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
