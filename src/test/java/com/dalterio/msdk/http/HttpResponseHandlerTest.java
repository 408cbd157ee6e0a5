/*
 * Drives HttpResponseHandler with hand-written JSON answers and records what reaches the callbacks
 * as strings in got; take reads the latest entry. uinfo and device are packed by zip the same way
 * the answers expect. Dialogs that the handler opens are found through the PayTestSupport helpers
 * and Robolectric shadows, and the button and findWeb helpers look inside their views.
 */
package com.dalterio.msdk.http;

import static com.xf.h5pay.PayTestSupport.activity;
import static com.xf.h5pay.PayTestSupport.latest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.dalterio.msdk.interfaces.HttpCallBack;
import com.dalterio.msdk.interfaces.MsdkCallback;
import com.dalterio.msdk.model.SdkDataStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.zip.GZIPOutputStream;

/** The platform answers parsed on a sample answer and on a broken one. */
@RunWith(RobolectricTestRunner.class)
public class HttpResponseHandlerTest {

    private Activity act;
    private HttpResponseHandler handler;
    /**
     * Each callback call adds one entry; take returns only the newest one and clears the rest.
     */
    private final List<String> got = new ArrayList<>();

    private final HttpCallBack http = new HttpCallBack() {
        // Success is recorded as "ok|content|msg", so an empty content shows as "ok||...".
        public void onSuccess(String content, String msg) { got.add("ok|" + content + "|" + msg); }
        public void onFail(String msg) { got.add("fail|" + msg); }
    };

    private final MsdkCallback msdk = new MsdkCallback() {
        public void onSuccess(Bundle b) {
            StringBuilder s = new StringBuilder("ok");
            // Keys are sorted through a TreeSet, so the recorded string does not depend on Bundle
            // order; {type=old, token=AT} becomes "ok|token=AT|type=old".
            for (String k : new java.util.TreeSet<>(b.keySet())) s.append('|').append(k).append('=').append(b.get(k));
            got.add(s.toString());
        }
        public void onFail(String msg) { got.add("fail|" + msg); }
    };

    @Before
    public void setUp() {
        act = activity();
        // Each test gets a new handler over an activity from PayTestSupport.
        handler = new HttpResponseHandler(act);
    }

    /** The protocol's packing of uinfo and device: Base64 of gzip of the JSON text. */
    private static String zip(String json) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(b)) {
            gz.write(json.getBytes(StandardCharsets.UTF_8));
        }
        return Base64.getEncoder().encodeToString(b.toByteArray());
    }

    private String take() {
        // Returns null when nothing was reported; clearing ensures the next assert sees only the
        // answer that follows.
        String s = got.isEmpty() ? null : got.get(got.size() - 1);
        got.clear();
        return s;
    }

    private static Button button(View v) {
        // A depth-first search returning the first Button found, or null, which lets a test check
        // that a notice has no close button.
        if (v instanceof Button) return (Button) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = button(((ViewGroup) v).getChildAt(i));
                if (b != null) return b;
            }
        }
        return null;
    }

    @Test
    public void responseEnvelope() {
        String body = "{\"code\":200,\"msg\":\"好\",\"data\":{}}";
        // With code 200 the whole body is passed on as content, together with msg.
        handler.handleResponse(body, http);
        assertEquals("ok|" + body + "|好", take());
        // Any other code fails with the server's msg, and text that is not JSON fails with the
        // parse-error message.
        handler.handleResponse("{\"code\":500,\"msg\":\"服务器忙\"}", http);
        assertEquals("fail|服务器忙", take());
        handler.handleResponse("<html>", http);
        assertEquals("fail|数据解析错误", take());
    }

    @Test
    public void initShowsNoticeThenUpdateThenTakesTheSettings() throws Exception {
        // The init notice has state 1, the update has state 0, and the answer also carries a
        // packed device plus api and web_page URLs.
        String data = "{\"data\":{\"dialog\":{\"init\":{\"state\":\"1\",\"url\":\"http://127.0.0.1:1/notice\"}},"
                + "\"update\":{\"state\":\"0\",\"desc\":\"新版本\",\"update_url\":\"http://127.0.0.1:1/apk\"},"
                + "\"device\":\"" + zip("{\"id\":\"JkRxRKO1\"}") + "\",\"api\":\"http://127.0.0.1:2/api\","
                + "\"web_page\":\"http://127.0.0.1:2/web\"}}";
        handler.handleInitResponse(data, http);
        // The notice is a dialog whose WebView loads the notice URL, and nothing is reported while
        // it is open.
        Dialog notice = latest();
        assertEquals("http://127.0.0.1:1/notice", shadowOf(findWeb(notice)).getLastLoadedUrl());
        assertTrue(got.isEmpty());
        // Closing the notice and idling the main looper lets the next init step run.
        button(notice.getWindow().getDecorView()).performClick();
        ShadowLooper.idleMainLooper();
        // A state 0 update dialog is shown, and init still reports success with empty content.
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("新版本", shadowOf(update).getMessage().toString());
        assertEquals("ok||初始化完成", take());
        // The api and web_page values end up in UrlConfig, and this device value leads to new_type
        // being stored as true.
        assertEquals("http://127.0.0.1:2/api", UrlConfig.apiUrl);
        assertEquals("http://127.0.0.1:2/web", UrlConfig.webPageUrl);
        assertTrue(act.getSharedPreferences(SdkDataStore.PREFS, Context.MODE_PRIVATE).getBoolean("new_type", false));

        // a notice that may not be closed, and a forced update, stop the start there
        handler.handleInitResponse("{\"data\":{\"dialog\":{\"init\":{\"state\":\"2\",\"url\":\"http://127.0.0.1:1/n\"}}}}", http);
        // State 2 gives a notice with no button that cannot be cancelled; a state 1 update shows
        // its desc; neither reports to the callback.
        assertNull(button(latest().getWindow().getDecorView()));
        assertFalse(shadowOf(latest()).isCancelable());
        handler.handleInitResponse("{\"data\":{\"update\":{\"state\":\"1\",\"desc\":\"必须更新\",\"update_url\":\"http://127.0.0.1:1/apk\"}}}", http);
        assertEquals("必须更新", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(got.isEmpty());

        // An empty data object counts as success, a missing data object fails, and a device value
        // that is not Base64 gzip fails as an API parse error.
        handler.handleInitResponse("{\"data\":{}}", http);
        assertEquals("ok||初始化完成", take());
        handler.handleInitResponse("{\"code\":200}", http);
        assertEquals("fail|初始化时发生错误", take());
        handler.handleInitResponse("{\"data\":{\"device\":\"not packed\"}}", http);
        assertEquals("fail|API接口解析失败", take());
    }

    private static WebView findWeb(Dialog d) {
        // A breadth-first search, because remove(0) takes views in the order they were added;
        // returns null when the dialog holds no WebView.
        ViewGroup root = (ViewGroup) d.getWindow().getDecorView();
        List<View> stack = new ArrayList<>();
        stack.add(root);
        while (!stack.isEmpty()) {
            View v = stack.remove(0);
            if (v instanceof WebView) return (WebView) v;
            if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) stack.add(((ViewGroup) v).getChildAt(i));
        }
        return null;
    }

    @Test
    public void loginAndPayAnswers() throws Exception {
        // The login answer has uinfo and device packed; the expected Bundle carries access_token
        // as token, copies three fields as they are, and has type=old for this device value.
        String login = "{\"code\":200,\"data\":{\"uinfo\":\"" + zip("{\"uid\":\"7\",\"uname\":\"xf7\",\"vname\":\"小明\",\"pwd\":\"p\"}")
                + "\",\"access_token\":\"AT\",\"device\":\"" + zip("{\"id\":\"other\"}")
                + "\",\"cch_data\":\"c\",\"dialog\":\"d\",\"app_active\":\"1\"}}";
        handler.handleLoginResponse(login, msdk);
        assertEquals("ok|app_active=1|cch_data=c|dialog=d|token=AT|type=old", take());
        // The user from uinfo is also saved under "accounts" in the SDK preferences, with both
        // uname and vname present.
        String accounts = act.getSharedPreferences(SdkDataStore.PREFS, Context.MODE_PRIVATE).getString("accounts", "");
        assertTrue(accounts, accounts.contains("\"uname\":\"xf7\"") && accounts.contains("小明"));
        // An answer without uinfo fails even with code 200.
        handler.handleLoginResponse("{\"code\":200,\"data\":{\"access_token\":\"AT\"}}", msdk);
        assertEquals("fail|登录时发生错误.", take());

        // There is no code field, yet this succeeds: no comes from r_order_no, url from pay_url
        // inside the packed device, and type is new.
        String pay = "{\"data\":{\"r_order_no\":\"R1\",\"cch_data\":\"c\",\"device\":\""
                + zip("{\"id\":\"ff9aCXiM\",\"pay_url\":\"http://127.0.0.1:1/pay\"}") + "\"}}";
        handler.handlePayResponse(pay, msdk);
        assertEquals("ok|cch_data=c|no=R1|type=new|url=http://127.0.0.1:1/pay", take());
        // A missing data object and a device value that cannot be unpacked fail with different
        // messages.
        handler.handlePayResponse("{\"code\":200}", msdk);
        assertEquals("fail|支付数据为空", take());
        handler.handlePayResponse("{\"data\":{\"device\":\"x\"}}", msdk);
        assertEquals("fail|支付时发生错误", take());
    }

    @Test
    public void activationAndTimeAnswers() {
        // Activation answers pass data.active as the content string with msg "success"; a missing
        // active field fails.
        handler.handleGameActive("{\"data\":{\"active\":1}}", http);
        assertEquals("ok|1|success", take());
        handler.handleGameActive("{}", http);
        assertEquals("fail|获取游戏激活状态失败", take());
        handler.handleUserActive("{\"data\":{\"active\":0}}", http);
        assertEquals("ok|0|success", take());
        handler.handleUserActive("{\"data\":{}}", http);
        assertEquals("fail|获取用户激活码数据失败", take());

        // With state "1", every field except state is passed on; state "0" fails as not needed,
        // and broken JSON fails with an empty message.
        handler.handleActivationCode("{\"state\":\"1\",\"url\":\"u\",\"a_qq_group_key\":\"q\",\"code_id\":\"9\"}", msdk);
        assertEquals("ok|a_qq_group_key=q|code_id=9|url=u", take());
        handler.handleActivationCode("{\"state\":\"0\"}", msdk);
        assertEquals("fail|不需要激活码", take());
        handler.handleActivationCode("[", msdk);
        assertEquals("fail|", take());

        // A positive time is passed on as a string; 0 and -1 are rejected, a missing field is
        // named in the message, and non-JSON gets a general error.
        handler.handleRoleCreateTime("{\"data\":{\"create_time\":1700000000}}", http);
        assertEquals("ok|1700000000|success", take());
        handler.handleRoleCreateTime("{\"data\":{\"create_time\":0}}", http);
        assertEquals("fail|create_time的值不正确", take());
        handler.handleRoleCreateTime("{\"data\":{}}", http);
        assertEquals("fail|json数据没有字段：create_time", take());
        handler.handleServiceTime("{\"data\":{\"service_time\":1700000000}}", http);
        assertEquals("ok|1700000000|success", take());
        handler.handleServiceTime("{\"data\":{\"service_time\":-1}}", http);
        assertEquals("fail|service_time的值不正确", take());
        handler.handleServiceTime("x", http);
        assertEquals("fail|获取服务器时间发生错误.", take());
    }
}
