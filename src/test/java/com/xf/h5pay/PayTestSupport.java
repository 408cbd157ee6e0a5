package com.xf.h5pay;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalterio.msdk.interfaces.PlatformCallBack;
import com.xf.h5pay.dialog.AccountBindDialog;
import com.xf.h5pay.dialog.PerfectAccountDialog;
import com.xf.h5pay.dialog.RealNameDialog;
import com.xf.h5pay.dialog.SetPasswordDialog;
import com.xf.h5pay.storage.ResourceUtil;
import com.xf.login.utlis.XfUtlisApplication;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Shared steps of the pay and platform tests: the stand-in, waiting on the paused main looper, dialogs. */
public final class PayTestSupport {

    private PayTestSupport() {
    }

    /** The game's listener as the example game hands it in: records what it is told. */
    public static class Listener implements PlatformCallBack {
        public final List<String> got = new ArrayList<>();

        public void onInitSuccess() { got.add("init"); }
        public void onLoginSuccess(Bundle b) { got.add("login|" + b.getString("token")); }
        public void onLoginFail(String msg) { got.add("loginFail|" + msg); }
        public void onLoginCancel() { got.add("loginCancel"); }
        public void onSwitchSuccess(Bundle b) { got.add("switch|" + b.getString("token")); }
        public void onSwitchFail(String msg) { got.add("switchFail|" + msg); }
        public void onSwitchCancel() { got.add("switchCancel"); }
        public void onPayFail(String msg) { got.add("payFail|" + msg); }
        public void onPaySuccess(Bundle b) { got.add("paySuccess"); }
    }

    /** Starts the stand-in, points the settings at it and clears the click guards left by other tests. */
    public static StandInServer server() throws Exception {
        StandInServer s = StandInServer.start();
        s.pointSettingsHere();
        clearGuards();
        return s;
    }

    /** Clears the click guards (XFPaySdk's runs on the wall clock, the dialogs' on the shared static) and the requests left in flight. */
    public static void clearGuards() {
        try {
            for (Class<?> c : new Class<?>[]{XFPaySdk.class, RealNameDialog.class, AccountBindDialog.class,
                    PerfectAccountDialog.class, SetPasswordDialog.class, XfUtlisApplication.class}) {
                Field f = c.getDeclaredField("lastClickTime");
                f.setAccessible(true);
                f.setLong(null, -1_000_000L);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        cancelRequests();
        com.xf.login.SdkConfig.loginInProgress = false;
    }

    /** Cancels the requests in flight on the SDK's shared queue, so that no reply of a test lands in the next one. */
    public static void cancelRequests() {
        try {
            Field queue = com.xf.h5pay.storage.FastJsonRequest.class.getDeclaredField("requestQueue");
            queue.setAccessible(true);
            if (queue.get(null) != null) {
                ((com.android.volley.RequestQueue) queue.get(null)).cancelAll(request -> true);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Runs the main looper until cond holds; background requests go on meanwhile. */
    public static void await(String what, BooleanSupplier cond) {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            if (cond.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Lets the fake clock pass, e.g. beyond a click guard. */
    public static void later(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    public static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    public static <T extends View> T view(Dialog d, String name) {
        return d.findViewById(ResourceUtil.getViewId(d.getContext(), name));
    }

    /** Waits for a new dialog that holds the named view. */
    public static Dialog awaitDialog(String viewName) {
        await("dialog with " + viewName, () -> latest() != null && latest().isShowing() && view(latest(), viewName) != null);
        return latest();
    }

    /** A tap, after the player's pause that clears the dialogs' one-second guards. */
    public static void click(Dialog d, String name) {
        clearGuards();
        view(d, name).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Confirms the latest one-button prompt and returns its message. */
    public static String confirmPrompt() {
        Dialog d = awaitDialog("xf_btn_dialog_enter");
        String msg = ((android.widget.TextView) view(d, "xf_tv_dialog_msg")).getText().toString();
        click(d, "xf_btn_dialog_enter");
        return msg;
    }

    /** A form POST to the stand-in as another client would send it (test set-up only). */
    public static JSONObject post(StandInServer s, String path, String... kv) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(s.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream o = c.getOutputStream()) {
            o.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        return JSON.parseObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** A guest of the game's back end, as a quick login makes it: the answer (token, openId, nickname) and its deviceUin. */
    public static JSONObject guest(StandInServer s) throws Exception {
        String uin = UUID.randomUUID().toString();
        return post(s, "/login/device", "deviceUin", uin).fluentPut("deviceUin", uin);
    }

    /** A phone account registered and, if named, real-name verified on the stand-in. */
    public static JSONObject phoneAccount(StandInServer s, String phone, boolean realName) throws Exception {
        post(s, "/code/send", "username", phone);
        JSONObject a = post(s, "/account/register", "phone", phone, "password", "secret1",
                "verification", s.lastCode(phone));
        if (realName) {
            post(s, "/user/realname", "username", phone, "name", "张三", "cert", "11010519491231002X");
        }
        return a;
    }
}
