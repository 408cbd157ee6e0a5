/*
 * Tests password login through the account form. Empty or malformed input is prompted without any
 * request. A good phone password saves the account, and a token login then reports it. A wrong
 * e-mail password is refused, and unreachable login URLs report failure for both account kinds. A
 * failed login started from a LoginDialog reopens the form filled in.
 */
package com.xf.login;

import static com.solrotra.libs.xianfeng.R.id.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** Password login by phone or e-mail (AccountLoginDialog types 1 and 4). */
public class PasswordLoginTest extends LoginTestBase {

    @Test
    public void phonePasswordLoginChecksInputThenLogsIn() {
        server.setRealNameRule(false);
        account("13700000001", "secret1");
        onLogin();
        // Counted after onLogin, so that the check after the input rules sees only requests made
        // by the form.
        int requests = server.requests().size();
        tap(xf_text_login_second_home);
        assertEquals("登录账号", text(xf_tv_title));
        tap(xf_btn_login);
        assertEquals("请输入账号", prompt());
        confirmPrompt();
        type(xf_edt_account, "13700000001");
        tap(xf_btn_login);
        assertEquals("请输入密码", prompt());
        confirmPrompt();
        // Ten digits, with a password present, reach the account-format check.
        type(xf_edt_account, "1370000000");
        type(xf_edt_password, "secret1");
        tap(xf_btn_login);
        assertEquals("请输入正确的账号", prompt());
        confirmPrompt();
        assertEquals(requests, server.requests().size());

        type(xf_edt_account, "13700000001");
        tap(xf_btn_login);
        until(() -> "true".equals(pref("login|xfyx")));
        assertTrue(results.isEmpty()); // stored first, reported after the token login
        String token = pref("13700000001|token");
        assertEquals(token, pref("token|xfyx"));
        assertEquals("13700000001", pref("13700000001|nickname"));
        assertEquals("13700000001", text(xf_tv_login_account));
        until(() -> !results.isEmpty());
        // The whole report is checked: code 0, app id 1001, the saved token and the saved openId.
        assertArrayEquals(new String[]{"0", "1001", token, pref("13700000001|openId")}, lastResult());
        assertFalse(showing(kgame_first));
    }

    @Test
    public void wrongEmailPasswordIsRefused() {
        account("player@example.com", "secret1");
        onLogin();
        tap(xf_text_login_second_home);
        type(xf_edt_account, "player@example.com");
        type(xf_edt_password, "secret2");
        tap(xf_btn_login);
        until(() -> prompt() != null);
        assertEquals("密码错误", prompt());
        assertNull(pref("login|xfyx"));
        assertTrue(results.isEmpty());
    }

    @Test
    public void unreachableServerIsReportedForPhoneAndEmail() {
        // Both login URLs point at port 1 on this machine, so each request fails to connect.
        SdkConfig.phoneLoginUrl = "http://127.0.0.1:1/login/phone";
        SdkConfig.emailLoginUrl = "http://127.0.0.1:1/login/email";
        onLogin();
        tap(xf_text_login_second_home);
        type(xf_edt_account, "13700000003");
        type(xf_edt_password, "secret1");
        tap(xf_btn_login);
        // Each failed attempt adds one result, so counting them shows that the phone path and the
        // e-mail path each report once.
        until(() -> results.size() == 1);
        type(xf_edt_account, "player3@example.com");
        tap(xf_btn_login);
        until(() -> results.size() == 2);
        assertArrayEquals(new String[]{"2", "", "", ""}, lastResult());
        assertTrue(showing(xf_edt_password)); // the form stays for another try
    }

    @Test
    public void failedBannerPasswordLoginReopensTheFormFilledIn() {
        server.setRealNameRule(false);
        account("13700000002", "secret1");
        onLogin();
        // Shows a LoginDialog directly with account, mode, a wrong password and login type set,
        // skipping the form.
        new com.xf.login.dialog.LoginDialog(activity).build().setAccount("13700000002").setMode("2")
                .setPassword("secret9").setLoginType("7").show();
        until(() -> !results.isEmpty());
        assertEquals("2", lastResult()[0]);
        // The failure reopens the account form holding the account and the wrong password, so only
        // the password needs retyping.
        assertEquals("13700000002", text(xf_edt_account));
        assertEquals("secret9", text(xf_edt_password));
        type(xf_edt_password, "secret1");
        tap(xf_btn_login);
        until(() -> results.size() == 2);
        assertEquals("0", lastResult()[0]);
    }
}
