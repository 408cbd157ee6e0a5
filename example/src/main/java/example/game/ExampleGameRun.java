/*
 * Drives the example game end to end under Robolectric. It starts a local StandInServer and points
 * the settings at it, builds the activity, and logs in as a guest by tapping ids inside the SDK's
 * dialogs. It then creates a role, pays and destroys the activity. Time is moved by hand: idle
 * advances the main looper's clock, until alternates real sleeps with looper idling so answers
 * from other threads get delivered, and top finds the newest showing dialog. The server is stopped
 * in finally even when a step throws.
 */
package example.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import standin.StandInServer;

/**
 * Starts the example game under Robolectric against the stand-in server (every URL setting pointed at 127.0.0.1),
 * and prints what the player sees and each result the game's listener gets:
 * {@code mvn -B -q test -Dtest=ExampleGameRun -Dsurefire.failIfNoSpecifiedTests=false}
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameRun {

    @Test
    public void run() {
        StandInServer server = StandInServer.start();
        try {
            server.pointSettingsHere();
            System.out.println("stand-in server: " + server.baseUrl());
            ActivityController<ExampleGameActivity> controller = Robolectric.buildActivity(ExampleGameActivity.class).setup();
            ExampleGameActivity game = controller.get();

            // 1100 ms of looper time lets work posted with a delay during setup run before login
            // starts; the same pause comes before each tap and before the payment.
            idle(1100);
            game.login();
            idle(0);
            // printTopDialog throws AssertionError if login left no dialog showing.
            Dialog home = printTopDialog("登录首页");

            System.out.println("玩家点击「快速游戏」");
            tap(home, "kgame_first");
            // The guest dialog is the newest showing dialog that is not the home dialog; until
            // keeps polling until one appears.
            Dialog guest = until(() -> top() != null && top() != home ? top() : null);
            printTopDialog("游客账号");
            System.out.println("玩家点击「进入游戏」");
            tap(guest, "xf_btn_fast_game");
            // Login counts as finished once the listener holds more than one result, the first
            // entry plus the one login produced.
            until(() -> game.results.size() > 1 ? game : null);

            game.roleCreated("1", "一区", "1001", "勇者");
            game.enteredGame("1", "一区", "1001", "勇者");
            System.out.println("游戏发起支付 6.00 元");
            idle(1100);
            game.pay("6.00", "60 钻石", "order-1");
            // The payment screen is detected the same way, as a newest showing dialog other than
            // the guest dialog.
            until(() -> top() != null && top() != guest ? top() : null);
            printTopDialog("支付");
            // Pause, stop and destroy run the activity's onDestroy, which calls the SDK's
            // mOnDestroy before the results are printed.
            controller.pause().stop().destroy();
            System.out.println("监听收到的结果: " + game.results);
            System.out.println("广告归因上报 (XFTracking 替身): " + com.xf.track.XFTracking.events);
            System.out.println("替身服务器收到的请求: " + server.requests());
        } finally {
            server.stop();
        }
    }

    private static void idle(long ms) {
        // idleFor advances the paused main looper's clock by ms and runs each task due within that
        // window; with 0 it runs only tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper, with real time passing for the stand-in's answers, until the value is there. */
    private static <T> T until(java.util.function.Supplier<T> value) {
        // Allows at most 300 rounds of a 10 ms sleep plus 50 ms of looper time. That gives up
        // after about 3 s real time, or 15 s looper time, with AssertionError.
        for (int i = 0; i < 300; i++) {
            T v = value.get();
            if (v != null) return v;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle(50);
        }
        throw new AssertionError("not reached");
    }

    private static Dialog top() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Scans from the end of the shown list, so the most recently shown dialog that is still
        // showing wins; returns null when none is showing.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) return shown.get(i);
        }
        return null;
    }

    private static void tap(Dialog d, String idName) {
        // The 1100 ms of looper time lets work the dialog posted with a delay run before the
        // click. The view id is then resolved by resource name in the app's package.
        idle(1100);
        View root = d.getWindow().getDecorView();
        root.findViewById(root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName())).performClick();
        idle(0);
    }

    /** Prints the topmost dialog: its layout root and each text the player sees, with the id of what is tapped. */
    private static Dialog printTopDialog(String what) {
        Dialog d = top();
        if (d == null) throw new AssertionError("no dialog shows");
        View content = d.findViewById(android.R.id.content);
        // The content frame's first child is taken as the dialog's layout root; a frame that is
        // not a ViewGroup or has no children is used itself.
        View root = content instanceof ViewGroup && ((ViewGroup) content).getChildCount() > 0 ? ((ViewGroup) content).getChildAt(0) : content;
        System.out.println("== SDK 对话框（" + what + "）: " + name(root) + " ==");
        walk(root, null);
        return d;
    }

    private static void walk(View v, String tapTarget) {
        // Invisible or gone views are skipped together with their whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        // The nearest clickable ancestor with an id becomes the tap target passed down, so a label
        // inside a clickable layout prints as a button tagged with that layout's id.
        if (v.isClickable() && v.getId() != View.NO_ID) tapTarget = name(v);
        if (v instanceof TextView) {
            boolean input = v instanceof android.widget.EditText;
            // Edit fields report their hint and other TextViews their text; empty text prints
            // nothing.
            CharSequence text = input ? ((TextView) v).getHint() : ((TextView) v).getText();
            if (text != null && text.length() > 0) {
                String kind = input ? "输入框" : tapTarget != null ? "按钮" : "文字";
                System.out.println("  " + kind + ": " + text + (tapTarget != null ? "  [" + tapTarget + "]" : ""));
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) walk(((ViewGroup) v).getChildAt(i), tapTarget);
        }
    }

    private static String name(View v) {
        try {
            // Views without an id are named by class. So are views whose id has no resource entry,
            // where getResourceEntryName throws.
            return v.getId() == View.NO_ID ? v.getClass().getSimpleName() : v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return v.getClass().getSimpleName();
        }
    }
}
