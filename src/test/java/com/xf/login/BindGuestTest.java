/*
 * Drives guest binding through the dialogs: a quick guest is made, its perfect-account button
 * opens the binding form, and the player picks phone or e-mail. A new phone bound with its code
 * and a password must be reported under the guest's openId. An e-mail that already has an account
 * is refused as soon as a code is asked for.
 */
package com.xf.login;

import static com.solrotra.libs.xianfeng.R.id.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** Binding the guest account to a phone or e-mail ("完善账号"). */
public class BindGuestTest extends LoginTestBase {

    /**
     * kgame_first makes the guest, and the test waits for the guest screen before tapping its
     * perfect-account button.
     */
    private void openBinding() {
        onLogin();
        tap(kgame_first);
        until(() -> showing(xf_btn_fast_game_perfect));
        tap(xf_btn_fast_game_perfect);
        assertEquals("完善账号", text(xf_tv_title));
    }

    @Test
    public void guestBoundToPhoneKeepsItsOpenIdAndLogsIn() {
        server.setRealNameRule(false);
        openBinding();
        // Read before binding so that the reported openId can be compared with the guest's own.
        String guestOpenId = pref("openid|kgame");
        tap(xf_btn_gophone);
        assertEquals("绑定手机号", text(xf_btn_next));
        type(xf_edt_phone, "13500000001");
        tap(xf_btn_get_verification_code);
        until(() -> server.lastCode("13500000001") != null);
        answered(0, 0);
        type(xf_edt_phone_code, server.lastCode("13500000001"));
        tap(xf_btn_next);
        until(() -> showing(xf_edt_login_password));
        assertEquals("完善账号", text(xf_tv_title));
        assertEquals("账号：13500000001", text(xf_tv_account));
        type(xf_edt_login_password, "secret1");
        tap(xf_btn_next_password);
        until(() -> prompt() != null);
        assertEquals("注册成功", prompt());
        confirmPrompt();
        assertNull(pref("token|kgame")); // the guest is converted
        until(() -> !results.isEmpty());
        assertEquals("0", lastResult()[0]);
        assertEquals(guestOpenId, lastResult()[3]);
        assertEquals("13500000001", pref("nickname|xfyx"));
        assertFalse(showing(xf_btn_fast_game));
    }

    @Test
    public void boundEmailCannotBeBoundAgain() {
        account("player@example.com", "secret1");
        openBinding();
        tap(xf_btn_goemail);
        assertEquals("绑定邮箱", text(xf_btn_next));
        type(xf_edt_phone, "player@example.com");
        tap(xf_btn_get_verification_code);
        until(() -> prompt() != null);
        assertEquals("账号已被绑定", prompt());
    }
}
