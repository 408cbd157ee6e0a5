/*
 * Tests XianFengSDK the way a game calls it, with a recording Listener and a local server from
 * PayTestSupport. Login is finished by sending Messages to XFLoginSdk.handler as the login dialogs
 * do. Payments are checked through the orders the server receives, the pay dialog's WebView and
 * the toasts shown. XFTracking.events is checked for what the adapter tracked.
 */
package com.dalterio.msdk.platform;

import static com.xf.h5pay.PayTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.xf.h5pay.PayTestSupport.Listener;
import com.xf.login.XFLoginSdk;
import com.xf.track.XFTracking;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import standin.StandInServer;

/** The platform adapter as a game drives it: XianFengSDK with the game's listener, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class XianFengSDKTest {

    private StandInServer server;
    private Activity act;
    private XianFengSDK sdk;
    /**
     * Records each callback from the SDK as a string in got; last and awaitGame read its newest
     * entry.
     */
    private Listener game;

    @Before
    public void setUp() throws Exception {
        server = server();
        act = activity();
        sdk = new XianFengSDK();
        game = new Listener();
        // events is static and shared between tests, so it is cleared before init to make get(0)
        // refer to this test's init.
        XFTracking.events.clear();
        // init runs in setUp, so every test starts with the game already initialised.
        sdk.init(act, game);
    }

    @After
    public void tearDown() {
        // Pending requests are cancelled before the server stops.
        cancelRequests();
        server.stop();
    }

    /** The XF login answers the way its dialogs do, through XFLoginSdk.handler. */
    private void xfLogin(int what, JSONObject user) {
        // Waits until the login dialog and its handler exist. In these tests what 0 with a user
        // leads to login or switch, 1 to a cancel and 2 to a failure.
        await("login dialog", () -> XFLoginSdk.handler != null && latest() != null);
        Message m = XFLoginSdk.handler.obtainMessage(what);
        Bundle b = new Bundle();
        if (user != null) {
            b.putString("token|user", user.getString("token"));
            b.putString("openId|user", user.getString("openId"));
            b.putString("nickname|user", user.getString("nickname"));
        }
        m.setData(b);
        XFLoginSdk.handler.sendMessage(m);
    }

    private String last() {
        // Returns "" rather than null when nothing arrived, so startsWith in awaitGame is always
        // safe.
        return game.got.isEmpty() ? "" : game.got.get(game.got.size() - 1);
    }

    private void awaitGame(String prefix) {
        await("game gets " + prefix, () -> last().startsWith(prefix));
    }

    private JSONObject login() throws Exception {
        // guest gets a user from the server with the token, openId and nickname that xfLogin
        // copies into the Bundle.
        JSONObject user = guest(server);
        sdk.mUserLogin(act);
        xfLogin(0, user);
        awaitGame("login|");
        return user;
    }

    /**
     * money is text in yuan; the server stores it times 100, so "19.99" arrives as 1999 and "6" is
     * tracked as 600.
     */
    private HashMap<String, String> order(String money, String serverId, String cch) {
        HashMap<String, String> p = new HashMap<>();
        p.put("money", money);
        p.put("server_id", serverId);
        p.put("role_id", "r1");
        p.put("order_name", "60钻石");
        p.put("order_cch_data", cch);
        return p;
    }

    /**
     * extern is passed on to the pay page as body=ext-1.
     */
    private static final String CCH = "{\"app_name\":\"示例游戏\",\"extern\":\"ext-1\"}";

    /** Pays a good order and waits for the pay page; returns the order as the stand-in received it. */
    private JSONObject payToPage(String money) {
        // The order count before paying lets the wait spot the new order.
        int before = server.orders().size();
        clearGuards();
        sdk.mUserPay(act, order(money, "1", CCH));
        await("pay page", () -> server.orders().size() > before && latest() != null
                && view(latest(), "xf_web") != null && latest().isShowing());
        // the page's WeChat prefix is fetched first
        await("payurls", () -> server.requests().contains("/paypage/appp/config/payurls"));
        // Returns the newest order, as the server received it.
        later(100);
        return server.orders().get(server.orders().size() - 1);
    }

    private WebView page() {
        return view(latest(), "xf_web");
    }

    private void pageLink(String url) {
        // Calls the page's WebViewClient directly, as if the page had navigated to url.
        shadowOf(page()).getWebViewClient().shouldOverrideUrlLoading(page(), url);
    }

    @Test
    public void initStartsLoginPayAndTracking() {
        // The game's first callback is init, tracking starts with an init event, and both
        // SdkConfig classes get app id 1001.
        assertEquals("init", game.got.get(0));
        assertEquals("init|false|true", XFTracking.events.get(0));
        assertEquals("1001", com.xf.h5pay.SdkConfig.appId);
        assertEquals("1001", com.xf.login.SdkConfig.appId);
    }

    @Test
    public void loginRunsXfThenPlatformLoginAndGivesTheToken() throws Exception {
        JSONObject user = login();
        List<String> tokens = server.accessTokens();
        // The game receives the newest access token the server issued, after a request under /rs/.
        assertEquals("login|" + tokens.get(tokens.size() - 1), last());
        assertTrue(server.requests().stream().anyMatch(p -> p.startsWith("/rs/")));
        assertTrue(XFTracking.events.contains("onLogin"));
        assertTrue(XFTracking.events.contains("onLoginSuccess|" + user.getString("openId")));
        assertTrue(XFTracking.events.contains("onSelectServer"));
    }

    @Test
    public void loginCancelFailureAndPlatformRefusalReachTheGame() throws Exception {
        sdk.mUserLogin(act);
        xfLogin(1, null);
        awaitGame("loginCancel");

        // 3.5 s are let pass between login attempts.
        later(3500);
        sdk.mUserLogin(act);
        xfLogin(2, null);
        awaitGame("loginFail|xianfeng --> login --> fail");

        later(3500);
        // A guest whose token is replaced is refused by the platform, and the server's message
        // reaches the game.
        JSONObject forged = guest(server).fluentPut("token", "forged");
        sdk.mUserLogin(act);
        xfLogin(0, forged);
        awaitGame("loginFail|token或openid无效");
    }

    @Test
    public void switchReportsAsSwitch() throws Exception {
        login();
        later(3500);
        // The same login messages report as switch or switchCancel when the flow was started by
        // mUserSwitch.
        sdk.mUserSwitch(act);
        xfLogin(0, guest(server));
        awaitGame("switch|");

        later(3500);
        sdk.mUserSwitch(act);
        xfLogin(1, null);
        awaitGame("switchCancel");
    }

    @Test
    public void payRefusesBeforeLoginAndOnBadParameters() throws Exception {
        // Before login, pay is refused at once; a non-numeric money or server id and a cch that is
        // not JSON fail before any order reaches the server.
        sdk.mUserPay(act, order("6", "1", CCH));
        assertEquals("payFail|please login first.", last());
        login();
        sdk.mUserPay(act, order("six", "1", CCH));
        assertEquals("payFail|pay occur exception.", last());
        sdk.mUserPay(act, order("6", "s1", CCH));
        assertEquals("payFail|pay occur exception.", last());
        sdk.mUserPay(act, order("6", "1", "app_name=x"));
        assertEquals("payFail|渠道支付参数解析失败", last());
        assertTrue(server.orders().isEmpty());
    }

    @Test
    public void unpaidOrderEndsCancelledAndPaidOrderReachesTheGame() throws Exception {
        // The server's real-name rule is set off for this test.
        server.setRealNameRule(false);
        login();
        JSONObject first = payToPage("19.99");
        assertEquals("1999", first.getString("money"));
        String url = shadowOf(page()).getLastLoadedUrl();
        // The page URL carries the price in cents, the order id, the URL-encoded order name and
        // the extern value as body.
        assertTrue(url, url.contains("price=1999") && url.contains("orderid=" + first.getString("orderid"))
                && url.contains("desc=" + Uri.encode("60钻石")) && url.contains("body=ext-1"));

        // A result link for an order that has not been paid gives the 支付失败 toast and no
        // paySuccess.
        pageLink("xfgamepay://payresult/1");
        await("unpaid answer", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(game.got.contains("paySuccess"));

        JSONObject second = payToPage("6");
        assertTrue(server.markPaid(second.getString("orderid")));
        Dialog page = latest();
        // The close link hides the dialog at once; paySuccess comes only after the paid state is
        // confirmed, along with the 支付完成 toast and onPay at 600.
        pageLink("xfgamepay://close");
        assertFalse(page.isShowing());
        awaitGame("paySuccess");
        assertEquals("支付完成", ShadowToast.getTextOfLatestToast());
        assertTrue(XFTracking.events.contains("onPay|" + second.getString("orderid") + "|600"));
    }

    @Test
    public void pageCancelAndBackKeyAskTheOrderState() throws Exception {
        server.setRealNameRule(false);
        login();
        JSONObject o = payToPage("1");
        server.markPaid(o.getString("orderid"));
        // Both the cancel link and the back key close the page and still report paySuccess for a
        // paid order.
        pageLink("xfgamepay://cancel");
        awaitGame("paySuccess");

        game.got.clear();
        o = payToPage("1");
        server.markPaid(o.getString("orderid"));
        Dialog page = latest();
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(page.isShowing());
        awaitGame("paySuccess");
    }

    @Test
    public void weixinLinkWithoutWeixinPrompts() throws Exception {
        server.setRealNameRule(false);
        login();
        payToPage("1");
        // Both the server's /wxpay link and a weixin: link show the install prompt, and the pay
        // page stays open.
        pageLink(server.baseUrl() + "/wxpay?orderid=1");
        assertEquals("手机没有安装微信，请先安装微信", ShadowToast.getTextOfLatestToast());
        pageLink("weixin://wap/pay?prepayid=1");
        assertEquals("手机没有安装微信，请先安装微信", ShadowToast.getTextOfLatestToast());
        assertTrue(latest().isShowing());
    }

    @Test
    public void roleEventsAndDelayedEnterForApp100196() {
        HashMap<String, String> role = new HashMap<>();
        role.put("roleId", "r1");
        role.put("roleName", "勇者");
        role.put("serverId", "s1");
        role.put("serverName", "一区");
        // Creating a role tracks onCreateRole; without app id 100196 no enter-game event follows,
        // even after 1.5 s.
        sdk.mRoleCreate(role);
        later(1500);
        assertTrue(XFTracking.events.contains("onCreateRole|s1|一区|r1|勇者"));
        assertFalse(XFTracking.events.contains("onEnterGame|s1|一区|r1|勇者"));

        // Setting MSDK_APP_ID at run time makes the next mRoleCreate track onEnterGame only after
        // a delay and store the server name.
        shadowOf(act.getPackageManager()).getInternalMutablePackageInfo(act.getPackageName())
                .applicationInfo.metaData.putString("MSDK_APP_ID", "100196");
        sdk.mRoleCreate(role);
        assertFalse(XFTracking.events.contains("onEnterGame|s1|一区|r1|勇者"));
        later(1000);
        assertTrue(XFTracking.events.contains("onEnterGame|s1|一区|r1|勇者"));
        assertEquals("一区", com.xf.login.SdkConfig.gameServer);

        // Cleared first, so the assert proves mRoleEnterGame sets the role name.
        com.xf.login.SdkConfig.gameRole = "";
        sdk.mRoleEnterGame(role);
        assertEquals("勇者", com.xf.login.SdkConfig.gameRole);
    }

    @Test
    public void activityResultHandsThePictureOnAndDestroyEnds() throws Exception {
        File pic = File.createTempFile("pic", ".png");
        // Request code 100 with RESULT_OK and a file Uri is sent on as a broadcast whose
        // picturePath is the file's absolute path; mOnDestroy ends tracking with onExit.
        sdk.mOnActivityResult(100, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
        Intent sent = shadowOf(act.getApplication()).getBroadcastIntents().get(0);
        assertEquals(pic.getAbsolutePath(), sent.getStringExtra("picturePath"));
        sdk.mOnDestroy();
        assertEquals("onExit", XFTracking.events.get(XFTracking.events.size() - 1));
    }
}
