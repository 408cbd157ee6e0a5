/*
 * Tests CrashHandler's reporting against a local HTTP server. It covers uncaught exceptions,
 * handled reports sent synchronously and asynchronously, SDK-internal errors, the wifi-only
 * setting, and reports kept on the device when the network is missing or the collector refuses.
 * setUp installs the singleton as the default uncaught handler and resets its fields and the
 * static settings. tearDown restores the previous default handler and those settings, so no test's
 * crash routing or flags reach the next test. Sent bodies are read back as JSON from the server's
 * recorded crash reports, and the kept queue is read from shared preferences.
 */
package com.testin.agent.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.testin.agent.data.CrashStore;
import com.testin.agent.model.ReportPayload;
import com.testin.agent.util.NetworkUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandInServer;

/** 崩溃上报：宿主设置 appContext 并把 CrashHandler 设为默认处理器，收集端是替身服务器。 */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
    private StandInServer server;
    private Application app;
    private CrashHandler handler;
    /**
     * The default handler in place before the test. tearDown restores it so later tests in the
     * same JVM do not send their thread deaths to CrashHandler.
     */
    private Thread.UncaughtExceptionHandler before;

    @Before
    public void setUp() {
        server = StandInServer.start();
        server.pointSettingsHere();
        app = RuntimeEnvironment.getApplication();
        before = Thread.getDefaultUncaughtExceptionHandler();
        AgentConfig.appContext = app;
        handler = CrashHandler.getInstance(app);
        Thread.setDefaultUncaughtExceptionHandler(handler);
        // 单例在测试之间保留：每个测试当作一个新进程
        handler.context = app;
        handler.reported = false;
        AgentConfig.config.reportOnlyWifi = false;
        // The second crash in uncaughtCrashes shows that a non-null externalHandler is called in
        // place of the earlier handler, so a leftover hook would change the first crash's path.
        CrashHandler.externalHandler = null;
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(before);
        CrashHandler.externalHandler = null;
        AgentConfig.config.reportOnlyWifi = false;
        server.stop();
    }

    @Test
    public void uncaughtExceptionIsReportedThenPassedOn() throws Exception {
        // 游戏之前装的处理器：CrashHandler 构造时记下它；单例已建好，这里直接换上
        List<Throwable> previous = new CopyOnWriteArrayList<>();
        Field f = CrashHandler.class.getDeclaredField("defaultHandler");
        f.setAccessible(true);
        // The singleton outlives this test, so the original value is put back in finally;
        // otherwise later crashes would be forwarded into this test's list.
        Object kept = f.get(handler);
        f.set(handler, (Thread.UncaughtExceptionHandler) (t, e) -> previous.add(e));
        try {
            uncaughtCrashes(previous);
        } finally {
            f.set(handler, kept);
        }
    }

    /**
     * First crash: one report whose single item has type exception and carries the message in
     * data.et, and the earlier handler sees it once. Second crash with the hook set: a second
     * report goes out, the hook runs once, and the earlier handler's count stays at 1.
     */
    private void uncaughtCrashes(List<Throwable> previous) throws Exception {
        crashThread("boom in level 3");
        // The reports are read right after the thread is joined, so this relies on the report
        // being posted before the crashing thread ends. Each body is a JSON array of items.
        JSONObject item = new JSONArray(server.crashReports().get(0)).getJSONObject(0);
        assertEquals("exception", item.getString("type"));
        assertTrue(item.getJSONObject("data").getString("et").contains("boom in level 3"));
        assertEquals(1, previous.size());

        // 游戏自己的 TestinUncaughtExceptionHandler 取代之前的处理器
        List<String> hook = new CopyOnWriteArrayList<>();
        CrashHandler.externalHandler = () -> hook.add("called");
        crashThread("second crash");
        assertEquals(2, server.crashReports().size());
        assertEquals(1, hook.size());
        assertEquals(1, previous.size());
    }

    @Test
    public void offlineReportIsKeptAndGoesOutWithTheNext() throws Exception {
        // Keeps the default active network so it can be restored; setting null makes the device
        // look offline.
        NetworkInfo mobile = cm().getActiveNetworkInfo();
        shadowOf(cm()).setActiveNetworkInfo(null);
        // With no active network nothing reaches the server, and the report stays in CrashStore.
        handler.sendCrashSync(10, "offline detail", "shop");
        assertTrue(server.crashReports().isEmpty());

        shadowOf(cm()).setActiveNetworkInfo(mobile);
        handler.sendCrashSync(10, "online detail", "shop");
        // One request carries both items: the new report first, then the kept one, read back from
        // data.cd.
        JSONArray sent = new JSONArray(server.crashReports().get(0));
        assertEquals(2, sent.length());
        assertEquals("online detail", sent.getJSONObject(0).getJSONObject("data").getString("cd"));
        assertEquals("offline detail", sent.getJSONObject(1).getJSONObject("data").getString("cd"));
        // loadPayload returning null shows that the kept entry was removed after the collector
        // answered.
        assertNull("en 0 marks the kept report sent", new CrashStore(app).loadPayload());
    }

    @Test
    public void handledReportsAndInternalErrorsReachTheCollector() throws Exception {
        handler.sendCrashSync(10, "sync detail", "pay");
        assertEquals(1, server.crashReports().size());
        // A handled report is an item of type submit; the third argument of sendCrashSync appears
        // as data.bn and the detail as data.cd.
        JSONObject submit = new JSONArray(server.crashReports().get(0)).getJSONObject(0);
        assertEquals("submit", submit.getString("type"));
        assertEquals("pay", submit.getJSONObject("data").getString("bn"));
        assertEquals("sync detail", submit.getJSONObject("data").getString("cd"));

        handler.sendCrashAsync(10, "async detail", "pay");
        // The async send finishes on another thread, so the test polls for the second report
        // before reading it.
        waitForReports(2);
        assertTrue(server.crashReports().get(1).contains("async detail"));

        CrashHandler.reportException(new IllegalArgumentException("sdk internal"));
        // An internal error is posted as a single JSON object, not an array, with the message in
        // et.
        assertTrue(new JSONObject(server.crashReports().get(2)).getString("et").contains("sdk internal"));
    }

    @Test
    public void wifiOnlyRule() throws Exception {
        // With wifi only on and the default mobile network, neither call reaches the server, and
        // the handled report is kept with type submit.
        AgentConfig.config.reportOnlyWifi = true;
        handler.sendCrashSync(10, "on mobile", "");
        CrashHandler.reportException(new Exception("on mobile"));
        assertTrue(server.crashReports().isEmpty());
        assertEquals("submit", new CrashStore(app).loadPayload().toJson().getString("type"));

        // Replaces the active network with a connected wifi network, after which sending is
        // allowed.
        shadowOf(cm()).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        handler.sendCrashSync(10, "on wifi", "");
        CrashHandler.reportException(new Exception("internal on wifi"));
        // The first request holds two items, the kept mobile report and the new one; the internal
        // error raised on mobile is not among them, and the wifi one is the second request.
        assertEquals(2, new JSONArray(server.crashReports().get(0)).length());
        assertTrue(server.crashReports().get(1).contains("internal on wifi"));
    }

    @Test
    public void unansweredOrRefusedReportsAreKept() throws Exception {
        // 没有回答（404 的空响应）：本次的报告留在本机
        String base = NetworkUtil.baseUrl;
        NetworkUtil.baseUrl = base + "/nowhere";
        handler.sendCrashSync(10, "first", "");
        // The address is restored right after the one failing call so that the later sends reach
        // the collector.
        NetworkUtil.baseUrl = base;
        assertEquals(1, kept().length());

        // 收集端拒收没有内容的一项（en 不为 0）：之前留下的那条仍保留
        handler.sendCrashSync(0, "no type", "");
        // Two requests in total show that the refused item did go out, and the earlier report is
        // still first in the queue.
        assertEquals(2, server.requests().size());
        assertEquals("first", kept().getJSONObject(0).getJSONObject("data").getString("cd"));

        // 收集端收下（en 0）：随报告发出的那条删掉
        handler.sendCrashSync(10, "third", "");
        // Once the collector accepts, the kept report that went out with this one is removed and
        // the queue is empty.
        assertEquals(0, kept().length());
    }

    private JSONArray kept() throws Exception {
        // Reads the raw pending array. The "[]" default makes a missing key read as an empty
        // queue; mode 0 is MODE_PRIVATE.
        return new JSONArray(app.getSharedPreferences("testin_crash", 0).getString("pending", "[]"));
    }

    private ConnectivityManager cm() {
        return (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
    }

    private void crashThread(String message) throws InterruptedException {
        // Throwing on a fresh thread sends the exception to the default uncaught handler, which
        // setUp made CrashHandler.
        Thread t = new Thread(() -> {
            throw new IllegalStateException(message);
        });
        t.start();
        // The join is capped at 20 seconds, so a hung handler leads to failed assertions instead
        // of a stuck test.
        t.join(20000);
    }

    private void waitForReports(int n) throws InterruptedException {
        // Polls for at most 500 × 20 ms, about 10 seconds, and does not fail by itself; the
        // assertions that follow do.
        for (int i = 0; i < 500 && server.crashReports().size() < n; i++) {
            Thread.sleep(20);
        }
    }
}
