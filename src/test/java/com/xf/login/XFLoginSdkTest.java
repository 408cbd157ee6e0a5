/*
 * Robolectric tests of XFLoginSdk's entry points and SdkConfig's checks. They read the app id, key
 * and package id that init took from the manifest meta-data. They post each handler what code and
 * check the reported result array, the login preferences under the xfyx keys, and the toasts. A
 * saved login's token is followed through success, an expired token and an unreachable server.
 * Role recording, logout and destroy are checked through the floating icon view on the decor view.
 */
package com.xf.login;

import static com.solrotra.libs.xianfeng.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** XFLoginSdk: init, the two starts of onLogin, its guard, the handler's what codes, role and logout. */
public class XFLoginSdkTest extends LoginTestBase {

    @Test
    public void initReadsMetaDataAndRefusesAnEmptyKey() {
        // The key refusal is forced by removing APPKEY from the meta-data and clearing the stored
        // key before init runs again.
        assertEquals("1001", SdkConfig.appId);
        assertEquals("examplekey", SdkConfig.appKey);
        assertEquals("1", SdkConfig.packageId);
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.remove("APPKEY");
        SdkConfig.appKey = "";
        XFLoginSdk.init(activity, false);
        assertEquals("APPKEY错误", ShadowToast.getTextOfLatestToast());
        // The key is put back because SdkConfig fields are static and stay set for later tests.
        SdkConfig.appKey = "examplekey";
    }

    @Test
    public void secondOnLoginIsIgnoredWhileTheFirstRuns() {
        onLogin();
        // The wait lets the first home dialog show before the second call, which the in-progress
        // guard then drops.
        idle(1100);
        onLogin();
        int homes = 0;
        // Counts showing dialogs that hold the home layout's kgame_first view. Exactly one means
        // the second call opened no home of its own.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(kgame_first) != null) homes++;
        }
        assertEquals(1, homes);
    }

    /**
     * Posts a message the way the login flow would, carrying token, open id and an "n-" nickname
     * under the user keys. idle(0) runs the handler before the test checks anything.
     */
    private void send(int what, String token, String openId) {
        Message m = XFLoginSdk.handler.obtainMessage(what);
        Bundle b = new Bundle();
        b.putString("token|user", token);
        b.putString("openId|user", openId);
        b.putString("nickname|user", "n-" + token);
        m.setData(b);
        XFLoginSdk.handler.sendMessage(m);
        idle(0);
    }

    @Test
    public void handlerWhatCodesReportAndStore() {
        onLogin();
        // what 3 stores the login under the xfyx keys but reports nothing.
        send(3, "t3", "o3");
        assertTrue(results.isEmpty());
        assertEquals("true", pref("login|xfyx"));
        assertEquals("t3", pref("token|xfyx"));
        assertEquals("n-t3", pref("nickname|xfyx"));

        // what 1 is a cancel: code 1 with empty fields, and the saved login flag turns false.
        send(1, "", "");
        assertArrayEquals(new String[]{"1", "", "", ""}, lastResult());
        assertEquals("false", pref("login|xfyx"));
        assertEquals("登录取消", ShadowToast.getTextOfLatestToast());

        // what 2 is an expired login, reported as code 2 with empty fields.
        send(2, "", "");
        assertArrayEquals(new String[]{"2", "", "", ""}, lastResult());
        assertEquals("登录失效", ShadowToast.getTextOfLatestToast());

        // what 0 reports success as code, app id 1001 from the meta-data, token and open id. It
        // also stores the open id and adds the floating icon.
        send(0, "t0", "o0");
        assertArrayEquals(new String[]{"0", "1001", "t0", "o0"}, lastResult());
        assertEquals("true", pref("login|xfyx"));
        assertEquals("o0", pref("openId|xfyx"));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertNotNull("floating icon", activity.getWindow().getDecorView().findViewById(xygame_float_iv));

        // The in-progress flag stays set right after a success and clears after three seconds of
        // idle time.
        assertTrue(SdkConfig.loginInProgress);
        idle(3000);
        assertFalse(SdkConfig.loginInProgress);
    }

    @Test
    public void enterGameRecordsRoleAndLogoutRemovesIcon() {
        onLogin();
        send(0, "t0", "o0");
        XFLoginSdk.onEnterGame("s1", "role1");
        assertEquals("s1", SdkConfig.gameServer);
        assertEquals("role1", SdkConfig.gameRole);
        // Logout and destroy each remove the floating icon. By the next onLogin, the recorded game
        // server is empty again.
        XFLoginSdk.onLogout();
        assertNull(activity.getWindow().getDecorView().findViewById(xygame_float_iv));
        send(0, "t1", "o1");
        XFLoginSdk.onDestroy();
        assertNull(activity.getWindow().getDecorView().findViewById(xygame_float_iv));
        idle(3000);
        onLogin();
        assertEquals("", SdkConfig.gameServer);
    }

    @Test
    public void phoneAndEmailRules() {
        // Eleven digits pass; ten digits, or a letter among eleven characters, fail.
        assertTrue(SdkConfig.isPhoneNumber("13800000000"));
        assertFalse(SdkConfig.isPhoneNumber("1380000000"));
        assertFalse(SdkConfig.isPhoneNumber("1380000000a"));
        // Dots, hyphens, mixed case and a sub-domain are accepted. A domain with no dot, or a
        // space in the name, is refused.
        assertTrue(SdkConfig.isEmail("a.b-c@mail.example.com"));
        assertTrue(SdkConfig.isEmail("Player@Example.COM"));
        assertFalse(SdkConfig.isEmail("a@b"));
        assertFalse(SdkConfig.isEmail("a b@example.com"));
    }

    @Test
    public void savedLoginStartsTheBannerWithItsToken() {
        server.setRealNameRule(false);
        String token = savedAccount("13800000001", "secret1");
        // The saved flag, token and nickname make onLogin show the banner for that account and log
        // in by token, with no password asked.
        put("login|xfyx", true);
        put("token|xfyx", token);
        put("nickname|xfyx", "13800000001");
        onLogin();
        assertEquals("13800000001", text(xf_tv_login_account));
        until(() -> !results.isEmpty());
        assertEquals("0", lastResult()[0]);
        assertEquals(token, lastResult()[2]);
        // The reported open id is the one stored for that account when it was saved.
        assertEquals(pref("13800000001|openId"), lastResult()[3]);
    }

    @Test
    public void expiredTokenFailsDropsTheAccountAndAsksForPassword() {
        savedAccount("13800000002", "secret1");
        // The account's token is replaced, and the token login then ends in code 2.
        put("13800000002|token", "expired");
        put("login|xfyx", true);
        put("token|xfyx", "expired");
        put("nickname|xfyx", "13800000002");
        onLogin();
        until(() -> !results.isEmpty());
        assertEquals("2", lastResult()[0]);
        assertEquals("登录失效", ShadowToast.getTextOfLatestToast());
        assertEquals("false", pref("login|xfyx"));
        // The account's token, open id and nickname are all removed, and the dialog falls back to
        // the password form.
        assertNull(pref("13800000002|token"));
        assertNull(pref("13800000002|openId"));
        assertNull(pref("13800000002|nickname"));
        assertEquals("登录示例账号", text(xf_tv_title));
        assertTrue(showing(xf_edt_password));
    }

    @Test
    public void unreachableServerIsReportedAsFailure() {
        // A URL where no server answers. The network failure is reported with the same code 2 and
        // empty fields as an expired login.
        SdkConfig.tokenLoginUrl = "http://127.0.0.1:1/login/token";
        put("login|xfyx", true);
        put("token|xfyx", "t");
        put("nickname|xfyx", "13800000003");
        onLogin();
        until(() -> !results.isEmpty());
        assertArrayEquals(new String[]{"2", "", "", ""}, lastResult());
    }
}
