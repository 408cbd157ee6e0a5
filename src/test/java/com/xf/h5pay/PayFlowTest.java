/*
 * Drives the pay SDK under Robolectric against a local server. After sdkPay, the status answer
 * decides whether the user sees a refusal toast, the account completion dialog, the real-name form
 * or the pay page, and the tests walk those dialogs by typing into and clicking their views.
 * Helpers statically imported from PayTestSupport provide the server, the activity, test accounts
 * and waits for dialogs and prompts. Other tests cover the pay result codes, the repeat guard, the
 * name and ID checks, the device identifier fallback, the pay page query and network failures.
 * tearDown cancels outstanding requests before stopping the server.
 */
package com.xf.h5pay;

import static com.xf.h5pay.PayTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.NetworkDispatcher;
import com.xf.h5pay.bean.XFPayBean;
import com.xf.h5pay.dialog.AccountBindDialog;
import com.xf.h5pay.dialog.SetPasswordDialog;
import com.xf.h5pay.storage.CryptoUtil;
import com.xf.h5pay.storage.PreferencesUtil;
import com.xf.h5pay.storage.Validator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** The pay SDK's rules: the status query's outcomes, real name, completing the account, the guard, the checks. */
@RunWith(RobolectricTestRunner.class)
public class PayFlowTest {

    private StandInServer server;
    private Activity act;
    /**
     * Each pay callback adds "code|orderId", so tests can check the outcome and which order it
     * belongs to.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = server();
        act = activity();
        XFPaySdk.init(act, true);
    }

    @After
    public void tearDown() {
        PayTestSupport.cancelRequests();
        server.stop();
    }

    /**
     * Makes the given account the signed-in one by writing its openId and nickname under the keys
     * the SDK also updates, as the account completion test checks.
     */
    private void as(JSONObject user) {
        PreferencesUtil.putValue(act, "openId|xfyx", user.getString("openId"));
        PreferencesUtil.putValue(act, "nickname|xfyx", user.getString("nickname"));
    }

    private static XFPayBean bean(String cents) {
        XFPayBean b = new XFPayBean();
        b.setAmount(cents);
        b.setAppname("示例游戏");
        b.setGoods("60钻石");
        b.setExtern("");
        return b;
    }

    /** Pays as the game would and waits for the dialog that the status answer opens. */
    private Dialog pay(String viewName) throws Exception {
        // Clears the repeat guard first, so that a pay made shortly after the previous test's pay
        // is not dropped.
        clearGuards();
        XFPaySdk.sdkPay(act, bean("600"), (code, orderId) -> results.add(code + "|" + orderId));
        return awaitDialog(viewName);
    }

    private static void type(Dialog d, String name, String text) {
        EditText e = view(d, name);
        e.setText(text);
    }

    @Test
    public void statusAnswerChoosesTheNextStep() throws Exception {
        // An openId the server does not know ends with a refusal toast and no dialog, so the wait
        // is on the toast text.
        as(new JSONObject().fluentPut("openId", "nobody").fluentPut("nickname", ""));
        clearGuards();
        XFPaySdk.sdkPay(act, bean("600"), (code, orderId) -> results.add(code + "|" + orderId));
        await("refusal", () -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));

        as(guest(server));
        pay("xf_btn_gophone").dismiss();                      // mode not "1": complete the account
        as(phoneAccount(server, "13900000001", false));
        pay("xf_edt_id_card").dismiss();                       // mode "1", no real name: the form
        as(phoneAccount(server, "13900000002", true));
        pay("xf_web").dismiss();                               // mode "1" with real name: pay page
        // With the server's real-name rule off, even a guest, who would otherwise be sent to
        // complete the account, goes straight to the pay page.
        server.setRealNameRule(false);
        as(guest(server));
        pay("xf_web");                                         // no real-name rule: pay page
    }

    @Test
    public void realNameFormChecksThenLeadsToPay() throws Exception {
        as(phoneAccount(server, "13900000003", false));
        Dialog form = pay("xf_edt_id_card");
        type(form, "xf_edt_name", "Tom");
        type(form, "xf_edt_id_card", "11010519491231002X");
        // The name is checked before the ID number: an invalid name with a valid number gets the
        // name prompt.
        click(form, "xf_btn_confirm");
        assertEquals("请输入正确的姓名", confirmPrompt());
        type(form, "xf_edt_name", "张三");
        type(form, "xf_edt_id_card", "110105194912310021");
        click(form, "xf_btn_confirm");
        // This number differs from the accepted one only in its last character and fails its
        // check.
        assertEquals("身份证号码错误", confirmPrompt());
        type(form, "xf_edt_id_card", "11010519491231002x");
        click(form, "xf_btn_confirm");
        assertEquals("实名认证成功", confirmPrompt());
        assertTrue(server.hasRealName("13900000003"));
        // After success the form closes, the server holds the real name, and the pay page opens
        // next.
        assertFalse(form.isShowing());
        assertNotNull(view(awaitDialog("xf_web"), "xf_web"));
    }

    @Test
    public void completingTheAccountBindsThePhoneThenAsksRealName() throws Exception {
        JSONObject g = guest(server);
        as(g);
        // These kgame values are read by the bind flow; md5 is expected to be empty again at the
        // end.
        PreferencesUtil.putValue(act, "openid|kgame", g.getString("openId"));
        PreferencesUtil.putValue(act, "md5|kgame", g.getString("deviceUin"));
        Dialog perfect = pay("xf_btn_gophone");
        click(perfect, "xf_btn_gophone");
        Dialog bind = awaitDialog("xf_edt_phone_code");

        click(bind, "xf_tv_regulations");
        Dialog terms = awaitDialog("xf_tv_spreadheadname");
        assertEquals("星河互娱会员注册条款", ((TextView) view(terms, "xf_tv_title")).getText().toString());
        click(terms, "xf_btn_return");

        String phone = "13800138000";
        type(bind, "xf_edt_phone", phone);
        click(bind, "xf_iv_isconsent");                        // consent withdrawn
        click(bind, "xf_btn_get_verification_code");
        // Consent was switched off by the click above, so asking for a code shows the terms prompt
        // instead of sending one.
        assertEquals("请阅读并同意《青禾互娱注册条款》", confirmPrompt());
        click(bind, "xf_btn_get_verification_code");
        await("code sent", () -> server.lastCode(phone) != null);
        later(100);
        type(bind, "xf_edt_phone_code", server.lastCode(phone));
        click(bind, "xf_btn_next");

        Dialog password = awaitDialog("xf_edt_login_password");
        assertEquals("账号：" + phone, ((TextView) view(password, "xf_tv_account")).getText().toString());
        type(password, "xf_edt_login_password", "abc");
        click(password, "xf_btn_next_password");
        // A three-character password is rejected with the length prompt, and the dialog stays open
        // for a retry.
        assertEquals("密码长度为6~12位", confirmPrompt());
        type(password, "xf_edt_login_password", "secret12");
        click(password, "xf_btn_next_password");
        assertEquals("注册成功", confirmPrompt());

        // All three dialogs close, the real-name form follows, the openId is kept, the nickname
        // becomes the phone, and md5 is cleared.
        assertFalse(perfect.isShowing() || bind.isShowing() || password.isShowing());
        awaitDialog("xf_edt_id_card");
        assertEquals(g.getString("openId"), PreferencesUtil.getValue(act, "openId|xfyx", ""));
        assertEquals(phone, PreferencesUtil.getValue(act, "nickname|xfyx", ""));
        assertEquals("", PreferencesUtil.getValue(act, "md5|kgame", ""));
    }

    @Test
    public void guardDropsQuickRepeatAndUnpaidEndsAsCancel() throws Exception {
        server.setRealNameRule(false);
        as(guest(server));
        Dialog page = pay("xf_web");
        // A second pay right after the first is dropped by the guard: the server still holds one
        // order after the waits.
        XFPaySdk.sdkPay(act, bean("600"), (code, orderId) -> results.add("second " + code));
        Thread.sleep(300);
        later(100);
        assertEquals(1, server.orders().size());

        String orderId = server.orders().get(0).getString("orderid");
        WebView web = view(page, "xf_web");
        // Closing the pay page through this URL without paying gives PAY_CANCEL with the order id,
        // reported exactly once.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "xfgamepay://close");
        await("result", () -> !results.isEmpty());
        assertEquals(XFPaySdk.PAY_CANCEL + "|" + orderId, results.get(0));
        assertEquals(1, results.size());

        Thread.sleep(2000);                                     // the guard runs on the wall clock
        XFPaySdk.sdkPay(act, bean("600"), (code, id) -> { });
        await("second order", () -> server.orders().size() == 2);
    }

    @Test
    public void validatorAcceptsChineseNamesAndCheckedIdNumbers() {
        // Names need at least two Chinese characters, with a middle dot allowed between them; one
        // character, Latin letters, digits and empty input fail.
        assertTrue(Validator.isValidName("张三"));
        assertTrue(Validator.isValidName("阿卜杜·热合曼"));
        assertFalse(Validator.isValidName("张"));
        assertFalse(Validator.isValidName("Tom"));
        assertFalse(Validator.isValidName("张3"));
        assertFalse(Validator.isValidName(""));
        // 18-character numbers pass with either case of X as the check character, and 15-digit
        // numbers pass too. A wrong check character, a 16-digit number and empty input fail.
        assertTrue(Validator.isValidIdCard("11010519491231002X"));
        assertTrue(Validator.isValidIdCard("11010519491231002x"));
        assertTrue(Validator.isValidIdCard("110105491231002"));
        assertFalse(Validator.isValidIdCard("110105194912310021"));
        assertFalse(Validator.isValidIdCard("1101051949123100"));
        assertFalse(Validator.isValidIdCard("11010519491231002Y"));
        assertFalse(Validator.isValidIdCard(""));
    }

    @Test
    public void deviceIdFallsBackToSerialWhenRefused() {
        Context app = act.getApplication();
        // With READ_PHONE_STATE denied, the identifier falls back to Build.SERIAL; once it is
        // granted, the telephony device id is used.
        shadowOf(act.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals(Build.SERIAL, SdkConfig.getDeviceIdentifier(act));
        shadowOf(act.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        assertEquals("860000000000001", SdkConfig.getDeviceIdentifier(act));
    }

    @Test
    public void payPageQueryCarriesTheValuesWhole() throws Exception {
        server.setRealNameRule(false);
        as(guest(server));
        XFPayBean b = bean("600");
        // Values containing ?, &, # and = must come back whole from the query parameters, and the
        // page must show the title and goods joined by " - ".
        b.setAppname("游戏?x=1");
        b.setGoods("礼包 A&B#1");
        b.setExtern("k=v&w=1");
        clearGuards();
        XFPaySdk.sdkPay(act, b, (code, orderId) -> { });
        String url = shadowOf((WebView) view(awaitDialog("xf_web"), "xf_web")).getLastLoadedUrl();
        Uri u = Uri.parse(url);
        assertEquals("游戏?x=1", u.getQueryParameter("title"));
        assertEquals("礼包 A&B#1", u.getQueryParameter("desc"));
        assertEquals("k=v&w=1", u.getQueryParameter("body"));
        assertEquals(server.orders().get(0).getString("orderid"), u.getQueryParameter("orderid"));
        String page = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(page, page.contains("游戏?x=1 - 礼包 A&B#1"));
    }

    @Test
    public void lostOrderQueryEndsAsFailed() throws Exception {
        server.setRealNameRule(false);
        as(guest(server));
        Dialog page = pay("xf_web");
        String orderId = server.orders().get(0).getString("orderid");
        // The server is stopped after the order exists, so the status query on close fails and the
        // result is PAY_FAILED with the order id.
        server.stop();
        WebView web = view(page, "xf_web");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "xfgamepay://close");
        await("result", () -> !results.isEmpty());
        assertEquals(XFPaySdk.PAY_FAILED + "|" + orderId, results.get(0));
    }

    @Test
    public void lostRegistrationIsShown() throws Exception {
        new SetPasswordDialog(act).buildView().setAccount("13800138000").setVerificationCode("123456")
                .setAccountType("1").show();
        Dialog d = awaitDialog("xf_edt_login_password");
        type(d, "xf_edt_login_password", "secret12");
        // Stopping the server before submitting makes the registration request fail, which must
        // show the network error prompt.
        server.stop();
        click(d, "xf_btn_next_password");
        assertEquals("网络错误，请稍后重试", confirmPrompt());
    }

    @Test
    public void cityAnswerWithoutBracketsKillsNoThread() throws Exception {
        // Waits for the city fetched during init, so the later fetch cannot race it.
        await("city", () -> "本机".equals(CryptoUtil.city));
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            // The city URL now points at a page without the expected brackets. The fetch must not
            // kill its thread or change the stored city.
            CryptoUtil.cityUrl = server.baseUrl() + "/page";
            CryptoUtil.fetchCity();
            await("city page", () -> server.requests().contains("/page"));
            Thread.sleep(500);
            assertTrue(crashes.toString(), crashes.isEmpty());
            assertEquals("本机", CryptoUtil.city);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(old);
        }
    }

    private static long dispatchers() {
        // Counts the live Volley NetworkDispatcher threads; each request queue starts its own.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void bindRequestsShareOneQueue() throws Exception {
        AccountBindDialog bind = new AccountBindDialog(act).build().setType("1");
        bind.show();
        type(latest(), "xf_edt_phone", "13800138009");
        type(latest(), "xf_edt_phone_code", "000000");
        long first = 0;
        for (int i = 0; i < 3; i++) {
            int n = server.requests().size();
            bind.checkAccount();                               // then sends the code
            bind.verifyCode();
            // Each round sends three requests. The dispatcher count after the first round must
            // still hold after the third, so the bind requests reuse one queue instead of starting
            // new ones.
            await("answers", () -> server.requests().size() >= n + 3);
            first = i == 0 ? dispatchers() : first;
        }
        assertEquals(first, dispatchers());
    }
}
