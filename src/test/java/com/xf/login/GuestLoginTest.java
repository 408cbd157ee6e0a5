/*
 * Tests the guest account as the player meets it. On a fresh install a guest is made from the home
 * screen and logged in. A guest already saved in preferences reopens the guest screen at onLogin
 * and logs in from there. A refused quick registration leaves the home button usable and stores
 * nothing.
 */
package com.xf.login;

import static com.solrotra.libs.xianfeng.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The guest account: quick registration on the home screen, and the guest screen of a saved guest. */
public class GuestLoginTest extends LoginTestBase {
    @Test
    public void quickGuestAccountLogsIn() {
        // the phone permission refused: the device id falls back to the serial number
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        onLogin();
        tap(kgame_first);
        until(() -> showing(xf_btn_fast_game));
        // The nickname is read from preferences because the server chooses it, and the screen text
        // must quote it.
        String nickname = pref("nickname|kgame");
        assertEquals("已为您创建了游客账号：" + nickname, text(xf_txt_fast_game));
        tap(xf_btn_fast_game);
        until(() -> !results.isEmpty());
        String[] r = lastResult();
        assertEquals("0", r[0]);
        assertEquals(pref("token|kgame"), r[2]);
        assertEquals(pref("openid|kgame"), r[3]);
        assertEquals("true", pref("login|xfyx"));
        assertEquals(nickname, pref("nickname|xfyx"));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedGuestTokenOpensTheGuestScreen() {
        // Makes the guest on the server directly; the puts below save it the way the SDK stores a
        // logged-in guest, so that onLogin finds it.
        JSONObject guest = post("/login/device", "deviceUin", "uin1", "deviceId", "d1");
        put("md5|kgame", "uin1");
        put("nickname|kgame", guest.getString("nickname"));
        put("openid|kgame", guest.getString("openId"));
        put("token|kgame", guest.getString("token"));
        put("login|xfyx", true);
        put("token|xfyx", guest.getString("token"));
        put("nickname|xfyx", guest.getString("nickname"));
        onLogin();
        until(() -> showing(xf_btn_fast_game));
        assertEquals("登录账号为游客账号：" + guest.getString("nickname"), text(xf_txt_fast_game));
        // A saved guest's screen has no return button, and nothing is reported until the player
        // taps.
        assertEquals(View.GONE, view(xf_btn_return).getVisibility());
        assertTrue(results.isEmpty());
        tap(xf_btn_fast_game);
        until(() -> !results.isEmpty());
        assertEquals("0", lastResult()[0]);
        assertEquals(guest.getString("openId"), lastResult()[3]);
        assertFalse(showing(xf_btn_fast_game));
    }

    @Test
    public void refusedQuickRegistrationKeepsTheButtonUsable() {
        SdkConfig.deviceLoginUrl = server.baseUrl() + "/code/verify"; // answers errorcode "1"
        onLogin();
        tap(kgame_first);
        // The button is disabled while the registration request is out and enabled again once the
        // refusal arrives.
        assertFalse(view(kgame_first).isEnabled());
        until(() -> view(kgame_first).isEnabled());
        assertEquals("验证码错误", prompt()); // the server's msg is shown
        assertFalse(showing(xf_btn_fast_game));
        // No guest is saved after a refusal.
        assertNull(pref("md5|kgame"));
    }
}
