package com.xf.login;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.xf.h5pay.PayTestSupport;
import com.xf.login.utlis.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.alibaba.fastjson.JSONObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Runs the login jobs as the player would: the game's onLogin call, the dialogs' own views, the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public abstract class LoginTestBase {
    protected StandInServer server;
    protected Activity activity;
    /** Each OnLoginSuccess call: code, appId, token, openId. */
    protected final List<String[]> results = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = PayTestSupport.server(); // also clears the click guards: the clock restarts with each test
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        XFLoginSdk.init(activity, false);
    }

    @After
    public void stopServer() {
        XFLoginSdk.onDestroy();
        PayTestSupport.cancelRequests();
        server.stop();
    }

    protected void onLogin() {
        XFLoginSdk.onLogin(activity, (code, appId, token, openId) ->
                results.add(new String[]{String.valueOf(code), appId, token, openId}));
        idle(0);
    }

    /** Lets time pass on the main looper (timers, delayed posts). */
    protected void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper, with real time passing for the stand-in's answers, until the condition holds. */
    protected void until(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) fail("condition not reached");
            pause(10);
            idle(50);
        }
    }

    /** Waits until the stand-in has had n more requests than before, then lets their answers arrive. */
    protected void answered(int before, int n) {
        until(() -> server.requests().size() >= before + n);
        for (int i = 0; i < 15; i++) {
            pause(20);
            idle(10);
        }
    }

    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The view with this id in the topmost showing dialog that has it. */
    protected View view(int id) {
        List<Dialog> shown = new ArrayList<>(ShadowDialog.getShownDialogs());
        Collections.reverse(shown);
        for (Dialog d : shown) {
            if (d.isShowing() && d.findViewById(id) != null) return d.findViewById(id);
        }
        fail("no showing dialog holds view " + Integer.toHexString(id));
        return null;
    }

    protected boolean showing(int id) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) return true;
        }
        return false;
    }

    /** Taps a view, after the fast-click window has passed. */
    protected void tap(int id) {
        idle(1100);
        View v = view(id);
        v.performClick();
        idle(0);
    }

    protected void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** The message of the prompt dialog on top, or null when none shows. */
    protected String prompt() {
        return showing(com.solrotra.libs.xianfeng.R.id.xf_tv_dialog_msg) ? text(com.solrotra.libs.xianfeng.R.id.xf_tv_dialog_msg) : null;
    }

    protected String pref(String key) {
        Object v = activity.getSharedPreferences("xfsdk_data", 0).getAll().get(key);
        return v == null ? null : v.toString();
    }

    protected String[] lastResult() {
        assertNotNull("no result reported", results.isEmpty() ? null : results.get(results.size() - 1));
        return results.get(results.size() - 1);
    }

    /** Posts a form to the stand-in, as another device of the player would. */
    protected JSONObject post(String path, String... kv) {
        try {
            return PayTestSupport.post(server, path, kv);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Makes a phone or e-mail account on the stand-in. */
    protected void account(String name, String password) {
        post("/code/send", "username", name);
        post("/password/set", name.contains("@") ? "email" : "phone", name, "password", password,
                "verification", server.lastCode(name));
    }

    /** Makes an account, logs it in elsewhere and keeps it on this phone as the SDK does; returns its token. */
    protected String savedAccount(String name, String password) {
        account(name, password);
        JSONObject r = post(name.contains("@") ? "/login/email" : "/login/phone",
                name.contains("@") ? "email" : "phone", name, "password", password);
        put(name + "|openId", r.getString("openId"));
        put(name + "|token", r.getString("token"));
        put(name + "|nickname", name);
        return r.getString("token");
    }

    protected void put(String key, Object value) {
        PreferenceUtils.put(activity, key, value);
    }

    /** Presses the prompt's button. */
    protected void confirmPrompt() {
        tap(com.solrotra.libs.xianfeng.R.id.xf_btn_dialog_enter);
    }
}
