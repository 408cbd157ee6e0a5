/*
 * Tests the real-name step that follows a token login for an account the server does not count as
 * verified. A saved, logged-in account is prepared so that onLogin goes straight to the real-name
 * form. The form's input checks, a successful verification, a failed status query and a cancel are
 * each traced to what the game is told.
 */
package com.xf.login;

import static com.solrotra.libs.xianfeng.R.id.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** The real-name check after a login (LoginDialog's openId query, AuthenticationDialog). */
public class RealNameTest extends LoginTestBase {

    private void loginUnverified(String phone) {
        // The account exists on the server and is stored on the phone, and the logged-in
        // preferences below make onLogin try its token.
        String token = savedAccount(phone, "secret1");
        put("login|xfyx", true);
        put("token|xfyx", token);
        put("nickname|xfyx", phone);
        onLogin();
        until(() -> showing(xf_edt_id_card));
        assertEquals("实名认证", text(xf_tv_title));
        assertTrue(results.isEmpty());
    }

    @Test
    public void nameAndIdCardAreCheckedThenTheLoginIsReported() {
        loginUnverified("13300000001");
        // A Latin name with a valid ID number is refused, so the prompt comes from the name check.
        type(xf_edt_name, "Tom");
        type(xf_edt_id_card, "11010519491231002X");
        tap(xf_btn_confirm);
        assertEquals("请输入正确的姓名", prompt());
        confirmPrompt();
        type(xf_edt_name, "张三");
        type(xf_edt_id_card, "110105194912310021");
        tap(xf_btn_confirm);
        assertEquals("身份证号码错误", prompt());
        confirmPrompt();
        type(xf_edt_id_card, "11010519491231002X");
        tap(xf_btn_confirm);
        until(() -> prompt() != null);
        assertEquals("实名认证成功", prompt());
        assertTrue(server.hasRealName("13300000001"));
        confirmPrompt();
        assertEquals("0", lastResult()[0]);
        assertEquals(pref("13300000001|openId"), lastResult()[3]);
        assertFalse(showing(xf_edt_id_card));
    }

    @Test
    public void failedStatusCheckIsReported() {
        SdkConfig.openIdLoginUrl = server.baseUrl() + "/code/verify"; // answers errorcode "1"
        String token = savedAccount("13300000003", "secret1");
        put("login|xfyx", true);
        put("token|xfyx", token);
        put("nickname|xfyx", "13300000003");
        onLogin();
        until(() -> !results.isEmpty());
        assertEquals("2", lastResult()[0]);
        assertFalse(showing(xf_tv_login_account));
        // After the first failure the account form shows. This second attempt fails on an
        // unreachable status URL and reports 2 again.
        SdkConfig.openIdLoginUrl = "http://127.0.0.1:1/user/status";
        type(xf_edt_account, "13300000003");
        type(xf_edt_password, "secret1");
        tap(xf_btn_login);
        until(() -> results.size() == 2);
        assertEquals("2", lastResult()[0]);
    }

    @Test
    public void cancelStillReportsTheLogin() {
        loginUnverified("13300000002");
        tap(xf_btn_cancel);
        assertEquals("0", lastResult()[0]);
        assertFalse(server.hasRealName("13300000002"));
    }
}
