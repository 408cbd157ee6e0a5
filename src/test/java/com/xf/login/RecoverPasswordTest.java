/*
 * Tests password recovery from the account form's find-account link. A phone is sent a code,
 * verified, and given a new password that must pass the length, repeat and match prompts. The
 * login is then reported and the server accepts the new password. An unregistered e-mail is
 * refused before any code is made.
 */
package com.xf.login;

import static com.solrotra.libs.xianfeng.R.id.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** Password recovery: FindAccountDialog mode 2, LoginVerifyDialog types 5 and 6, SetNewPasswordDialog. */
public class RecoverPasswordTest extends LoginTestBase {

    /**
     * The channel is the view id of the phone or e-mail button on the recovery screen.
     */
    private void openRecovery(int channel) {
        onLogin();
        tap(xf_text_login_second_home);
        tap(xf_tv_find_account);
        assertEquals("找回密码", text(xf_tv_title));
        tap(channel);
        assertEquals("下一步", text(xf_btn_next));
    }

    @Test
    public void newPasswordIsSetAndUsedToLogIn() {
        server.setRealNameRule(false);
        account("13400000001", "oldpass");
        openRecovery(xf_btn_gophone);
        type(xf_edt_phone, "13400000001");
        tap(xf_btn_get_verification_code);
        // Waits for the code request itself; answered(0, 0) then only runs its fixed rounds of
        // sleeping and idling, which let the reply arrive.
        until(() -> server.requests().contains("/code/send"));
        answered(0, 0);
        type(xf_edt_phone_code, server.lastCode("13400000001"));
        tap(xf_btn_next);
        until(() -> showing(xf_edt_new_password));

        type(xf_edt_new_password, "new12");
        tap(xf_btn_next_new_password);
        assertEquals("密码长度为6~12位", prompt());
        confirmPrompt();
        type(xf_edt_new_password, "newpass1");
        tap(xf_btn_next_new_password);
        assertEquals("请再次输入新密码", prompt());
        confirmPrompt();
        type(xf_edt_new_password_again, "newpass2");
        tap(xf_btn_next_new_password);
        assertEquals("输入的新密码不一致", prompt());
        confirmPrompt();
        type(xf_edt_new_password_again, "newpass1");
        tap(xf_btn_next_new_password);
        until(() -> prompt() != null);
        assertEquals("密码设置成功", prompt());
        confirmPrompt();
        until(() -> !results.isEmpty());
        assertEquals("0", lastResult()[0]);
        // Logs in on the server with the new password; turning the result into words makes a
        // refused login read as refused when the assertion fails.
        assertEquals("ok", post("/login/phone", "phone", "13400000001", "password", "newpass1").getString("errorcode").equals("0") ? "ok" : "refused");
    }

    @Test
    public void unregisteredEmailGetsNoCode() {
        openRecovery(xf_btn_goemail);
        type(xf_edt_phone, "nobody@example.com");
        tap(xf_btn_get_verification_code);
        until(() -> prompt() != null);
        assertEquals("账号未注册", prompt());
        assertNull(server.lastCode("nobody@example.com"));
    }
}
