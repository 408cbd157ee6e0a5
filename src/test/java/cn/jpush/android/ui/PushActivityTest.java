/*
 * Runs PushActivity under Robolectric with different message objects in its start intent and
 * checks whether it finishes, which activity it starts next, and what it reports to the local
 * server. setUp starts that server, points the settings at it and gives the package a launcher
 * activity for the game, so a return to the app shows up through getNextStartedActivity; tearDown
 * stops the server.
 */
package cn.jpush.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Map;

import cn.jpush.android.data.c;
import cn.jpush.android.data.m;
import standin.StandInServer;

/** 推送页：推送服务带着消息启动 PushActivity；状态上报到替身服务器。 */
@RunWith(RobolectricTestRunner.class)
public class PushActivityTest {
    private StandInServer server;
    private Application app;
    private ComponentName game;

    @Before
    public void setUp() {
        server = StandInServer.start();
        // Done before each activity is built, so any report from PushActivity reaches this server
        // and not a real host.
        server.pointSettingsHere();
        app = RuntimeEnvironment.getApplication();
        // 接入推送的游戏有一个启动界面
        game = new ComponentName(app, "example.game.ExampleGameActivity");
        // The component and its MAIN/LAUNCHER filter give the package a launcher activity; the
        // tests expect this component to be the one PushActivity starts.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(game);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(game, launcher);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void closesWithoutMessage() {
        // With no message extra at all, the activity finishes during create and starts nothing.
        PushActivity a = Robolectric.buildActivity(PushActivity.class, new Intent(app, PushActivity.class)).create().get();
        assertTrue(a.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void messageThatIsNotAPageOpensTheAppAndCloses() {
        c message = new c();
        message.c = "msg-1";
        message.o = 1;
        // A message of type c rather than m is expected to open the game and finish at once.
        PushActivity a = start(message);
        assertTrue(a.isFinishing());
        assertEquals(game, shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void pageMessageClosesAtItsHiddenLayout() {
        // The activity stays open at first and closes only after queued main-thread work has run,
        // clearing fullScreenView.
        m message = page("msg-2", 0);
        PushActivity a = start(message);
        assertFalse(a.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(a.isFinishing());
        assertNull(a.fullScreenView);
    }

    @Test
    public void backKeyReportsCloseAndReturnsToApp() throws Exception {
        // With H set to 1 the page is still open after the same 500 ms.
        PushActivity a = start(page("msg-3", 1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
        // The report arrives on the server asynchronously, so the loop polls every 20 ms for up to
        // 500 tries, about 10 seconds.
        for (int i = 0; i < 500 && server.pushReports().isEmpty(); i++) {
            Thread.sleep(20);
        }
        Map<String, String> report = server.pushReports().get(0);
        assertEquals("msg-3", report.get("id"));
        // The report carries the message id and the close code the test expects.
        assertEquals("1006", report.get("code"));
        // With the default launch type, closing does not restart the game.
        assertNull(shadowOf(app).getNextStartedActivity());

        // 从通知打开（launchType 1）的页关闭时重新打开游戏
        PushActivity opened = start(page("msg-4", 1));
        // Set on the field directly after create, so the next back press takes the path for pages
        // opened from a notification.
        opened.launchType = 1;
        opened.onBackPressed();
        assertTrue(opened.isFinishing());
        assertEquals(game, shadowOf(app).getNextStartedActivity().getComponent());
    }

    private PushActivity start(c message) {
        Intent intent = new Intent(app, PushActivity.class);
        // The message goes in under the extra key that PushActivity keeps at index 7 of
        // decodedStrings.
        intent.putExtra(PushActivity.decodedStrings[7], message);
        return Robolectric.buildActivity(PushActivity.class, intent).create().get();
    }

    /** H 为 0 的是可显示的网页消息 */
    private static m page(String id, int h) {
        m message = new m();
        message.c = id;
        message.H = h;
        // A loopback URL, so loading the page contacts no outside host.
        message.a = "http://127.0.0.1/page";
        message.p_2 = true;
        return message;
    }
}
