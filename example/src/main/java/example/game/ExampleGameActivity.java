/*
 * Wires the game side of the SDK into one activity. onCreate first installs crash collection, then
 * builds a bar of buttons, then hands the XianFengSDK instance this activity and a GameListener.
 * From then on, each callback the SDK makes to that listener becomes a line in results and on
 * standard output. The public methods are thin entry points: they pack game data into HashMaps and
 * pass them to the SDK. The lifecycle overrides forward activity results and destruction to the
 * same SDK object.
 */
package example.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dalterio.msdk.interfaces.PlatformCallBack;
import com.dalterio.msdk.platform.XianFengSDK;
import com.testin.agent.crash.AgentConfig;
import com.testin.agent.crash.CrashHandler;
import com.testin.agent.upload.SdkInfo;
import com.testin.agent.upload.cache.CacheManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 示例游戏：只做宿主的部分——装上崩溃收集，创建 XianFengSDK 并交给它游戏的结果监听，
 * 提供游戏会调用的入口（登录、切换账号、支付、创建角色、进入游戏），转发 onActivityResult 与 onDestroy。
 */
public class ExampleGameActivity extends Activity {

    private final XianFengSDK sdk = new XianFengSDK();
    /** 监听收到的每个结果（也打印出来）。 */
    public final List<String> results = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 崩溃收集：宿主设置应用 Context，把 CrashHandler 设为默认处理器，并启动缓存上传
        AgentConfig.appContext = getApplicationContext();
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance(AgentConfig.appContext));
        // The storage root is the app's private files directory, and it is assigned before
        // CacheManager.getInstance is called.
        SdkInfo.storageRoot = getFilesDir().getPath();
        CacheManager.getInstance();

        LinearLayout bar = new LinearLayout(this);
        addButton(bar, "登录", () -> login());
        addButton(bar, "切换账号", () -> switchAccount());
        // The order id ends in the current epoch milliseconds, so taps made in different
        // milliseconds never share an id.
        addButton(bar, "支付 6 元", () -> pay("6.00", "60 钻石", "order-" + System.currentTimeMillis()));
        setContentView(bar);

        // init comes after the content view is set; GameListener receives every result from here
        // on.
        sdk.init(this, new GameListener());
    }

    public void login() {
        sdk.mUserLogin(this);
    }

    public void switchAccount() {
        sdk.mUserSwitch(this);
    }

    /** money 以元计，orderId 是游戏自己的订单号，经透传字段交给 SDK。 */
    public void pay(String money, String goods, String orderId) {
        // Server and role ids are fixed to 1 and 1001, the same role the example run creates;
        // money stays a string such as 6.00.
        HashMap<String, String> params = new HashMap<>();
        params.put("money", money);
        params.put("server_id", "1");
        params.put("role_id", "1001");
        params.put("order_name", goods);
        // order_cch_data is a JSON string built by hand with the game's order id in extern, so
        // orderId order-1 yields a value ending in "extern":"order-1"}.
        params.put("order_cch_data", "{\"app_name\":\"示例游戏\",\"extern\":\"" + orderId + "\"}");
        sdk.mUserPay(this, params);
    }

    public void roleCreated(String serverId, String serverName, String roleId, String roleName) {
        // roleCreated and enteredGame both build their map through role(), so both SDK calls get
        // the same four keys: serverId, serverName, roleId and roleName.
        sdk.mRoleCreate(role(serverId, serverName, roleId, roleName));
    }

    public void enteredGame(String serverId, String serverName, String roleId, String roleName) {
        sdk.mRoleEnterGame(role(serverId, serverName, roleId, roleName));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // super runs first, then the SDK receives the same request code, result code and data, so
        // it sees every result this activity gets.
        sdk.mOnActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // The SDK is told before super.onDestroy, while the activity is still alive.
        sdk.mOnDestroy();
        super.onDestroy();
    }

    private static HashMap<String, String> role(String serverId, String serverName, String roleId, String roleName) {
        HashMap<String, String> role = new HashMap<>();
        role.put("serverId", serverId);
        role.put("serverName", serverName);
        role.put("roleId", roleId);
        role.put("roleName", roleName);
        return role;
    }

    private void addButton(LinearLayout bar, String text, Runnable action) {
        Button b = new Button(this);
        b.setText(text);
        b.setOnClickListener(v -> action.run());
        bar.addView(b);
    }

    private void result(String line) {
        // The list grows by one per callback; ExampleGameRun polls its size to tell when a result
        // after the first has arrived.
        results.add(line);
        System.out.println("[游戏] " + line);
    }

    private static String text(Bundle b) {
        StringBuilder s = new StringBuilder("{");
        // Entries are joined as {k=v, k=v}. A separator is added only once the builder holds more
        // than the opening brace, so an empty bundle prints {}.
        for (String k : b.keySet()) s.append(s.length() > 1 ? ", " : "").append(k).append('=').append(b.get(k));
        return s.append('}').toString();
    }

    /** 游戏的结果监听：打印每个结果。 */
    private class GameListener implements PlatformCallBack {
        /**
         * Every callback goes through result() with its own name and, for Bundle results, the
         * bundle rendered by text().
         */
        public void onInitSuccess() {
            result("onInitSuccess");
        }

        public void onLoginSuccess(Bundle bundle) {
            result("onLoginSuccess " + text(bundle));
        }

        public void onLoginFail(String msg) {
            result("onLoginFail " + msg);
        }

        public void onLoginCancel() {
            result("onLoginCancel");
        }

        public void onSwitchSuccess(Bundle bundle) {
            result("onSwitchSuccess " + text(bundle));
        }

        public void onSwitchFail(String msg) {
            result("onSwitchFail " + msg);
        }

        public void onSwitchCancel() {
            result("onSwitchCancel");
        }

        public void onPayFail(String msg) {
            result("onPayFail " + msg);
        }

        public void onPaySuccess(Bundle bundle) {
            result("onPaySuccess " + text(bundle));
        }
    }
}
