/*
 * Tests login and registration by verification code through the real dialogs and the test server.
 * A new phone number is sent a code, checked, then asked for a password and registered. A known
 * e-mail logs in with its code alone, and a wrong code is refused. The form's input rules prompt
 * without sending anything beyond the account check and the code request.
 */
package com.xf.login;

import static com.solrotra.libs.xianfeng.R.id.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** Phone and e-mail login or registration by verification code (LoginVerifyDialog types 3 and 4). */
public class CodeLoginTest extends LoginTestBase {

    /**
     * Types the account and taps for a code, then waits for the two requests this causes, so that
     * server.lastCode already holds the new code.
     */
    private void getCode(String account) {
        type(xf_edt_phone, account);
        int before = server.requests().size();
        tap(xf_btn_get_verification_code);
        answered(before, 2); // account check, then the code
    }

    @Test
    public void newPhoneAccountIsRegisteredWithItsCode() {
        server.setRealNameRule(false);
        onLogin();
        tap(pgame_first);
        assertEquals("手机登录", text(xf_tv_title));
        getCode("13900000001");
        type(xf_edt_phone_code, server.lastCode("13900000001"));
        tap(xf_btn_next);
        // A number unknown to the server goes on to the password step of registration.
        until(() -> showing(xf_edt_login_password));
        assertEquals("注册账号", text(xf_tv_title));
        // Five characters fail the six-to-twelve length rule, and the form stays open for the next
        // try.
        type(xf_edt_login_password, "12345");
        tap(xf_btn_next_password);
        assertEquals("密码长度为6~12位", prompt());
        confirmPrompt();
        type(xf_edt_login_password, "secret1");
        tap(xf_btn_next_password);
        until(() -> prompt() != null);
        assertEquals("密码设置成功", prompt());
        confirmPrompt();
        until(() -> !results.isEmpty());
        assertEquals("0", lastResult()[0]);
        assertEquals(pref("13900000001|token"), lastResult()[2]);
        assertEquals("13900000001", pref("nickname|xfyx"));
    }

    @Test
    public void registeredEmailAccountLogsInWithItsCode() {
        server.setRealNameRule(false);
        account("player@example.com", "secret1");
        onLogin();
        tap(zgame_first);
        getCode("player@example.com");
        type(xf_edt_phone_code, server.lastCode("player@example.com"));
        tap(xf_btn_next);
        until(() -> !results.isEmpty());
        assertEquals("0", lastResult()[0]);
        assertEquals(pref("player@example.com|openId"), lastResult()[3]);
        assertFalse(showing(kgame_first));
    }

    @Test
    public void wrongCodeIsRefused() {
        onLogin();
        tap(pgame_first);
        getCode("13900000002");
        // Picks a code that cannot match: if the server sent 000000, then 111111 is typed,
        // otherwise 000000.
        String wrong = server.lastCode("13900000002").equals("000000") ? "111111" : "000000";
        type(xf_edt_phone_code, wrong);
        tap(xf_btn_next);
        until(() -> prompt() != null);
        assertEquals("验证码错误", prompt());
        assertTrue(results.isEmpty());
    }

    @Test
    public void inputRulesPromptBeforeAnyRequest() {
        onLogin();
        tap(pgame_first);
        type(xf_edt_phone, "1390000000");
        tap(xf_btn_get_verification_code);
        assertEquals("请输入正确的手机号码", prompt());
        confirmPrompt();
        type(xf_edt_phone, "139000000012");
        // setText passes the text through the field's input filters, so the twelfth digit is
        // dropped.
        assertEquals("13900000001", text(xf_edt_phone)); // eleven digits at most
        type(xf_edt_phone_code, "12345");
        tap(xf_btn_next);
        assertEquals("请输入6位数字的验证码", prompt());
        confirmPrompt();
        tap(xf_iv_isconsent);
        tap(xf_btn_get_verification_code);
        assertEquals("请阅读并同意《示例互娱注册条款》", prompt());
        confirmPrompt();
        getCode("13900000001");
        type(xf_edt_phone, "13900000009");
        type(xf_edt_phone_code, server.lastCode("13900000001"));
        tap(xf_btn_next);
        assertEquals("请输入正确的手机号码", prompt()); // not the number the code went to
        confirmPrompt();
        assertEquals(2, server.requests().size()); // the account check and the code, nothing more
        // The terms link opens the terms screen, whose return button leads back to the phone form.
        tap(xf_tv_regulations);
        assertEquals("示例互娱会员注册条款", text(xf_tv_title));
        assertFalse(text(xf_tv_spreadheadname).isEmpty());
        tap(xf_btn_return);
        assertEquals("手机登录", text(xf_tv_title));

        // Return leaves the phone form for the home screen, where zgame_first opens the e-mail
        // form.
        tap(xf_btn_return);
        tap(zgame_first);
        type(xf_edt_phone, "player@example");
        tap(xf_btn_get_verification_code);
        assertEquals("请输入正确的邮箱地址", prompt());
        assertTrue(results.isEmpty());
    }
}
