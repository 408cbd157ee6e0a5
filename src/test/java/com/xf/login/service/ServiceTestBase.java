package com.xf.login.service;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.xf.h5pay.PayTestSupport;
import com.xf.login.dialog.ContactGMDialog;
import com.xf.login.utlis.ResourceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import example.game.ExampleGameActivity;
import standin.StandInServer;

/** The example game, the stand-in server and the player's taps, shared by the service tests. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServiceTestBase {
    protected StandInServer server;
    protected ActivityController<ExampleGameActivity> game;
    protected ExampleGameActivity activity;

    @Before
    public void startGame() throws Exception {
        // Static state that a previous test may leave: the login lock its discarded looper would have
        // lifted, the last tap (both cleared here), and a picked picture its contact form never cleared.
        server = PayTestSupport.server();
        setStatic(ContactGMDialog.class, "picturePath", "");
        game = Robolectric.buildActivity(ExampleGameActivity.class).setup();
        activity = game.get();
    }

    @After
    public void stopGame() {
        FloatServiceManager.getInstance().unbind();
        PayTestSupport.cancelRequests();
        server.stop();
    }

    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * The game's login, played as a guest (quick game); returns once the floating icon is bound and
     * the game has its result (the platform login answers after the icon shows).
     */
    protected void login() {
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        activity.login();
        click(top(), "kgame_first");
        waitFor(() -> find(top(), "xf_btn_fast_game") != null, "quick game dialog");
        click(top(), "xf_btn_fast_game");
        waitFor(() -> floatIcons() == 1 && activity.results.size() == 2, "floating icon and login result");
    }

    /** Taps a floating-menu item: opens the menu with the icon, then the item. */
    protected void menu(String item) {
        click(activity.getWindow().getDecorView().findViewById(id("xygame_float_iv")));
        click(activity.getWindow().getDecorView().findViewById(id(item)));
    }

    protected int floatIcons() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        int n = 0;
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i).findViewById(id("xygame_float_iv")) != null) n++;
        }
        return n;
    }

    protected int id(String name) {
        return ResourceUtils.getIdId(activity, name);
    }

    protected static Dialog top() {
        return ShadowDialog.getLatestDialog();
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T find(Dialog d, String name) {
        return d == null ? null : (T) d.findViewById(id(name));
    }

    protected String text(Dialog d, String name) {
        return ((TextView) find(d, name)).getText().toString();
    }

    protected void click(Dialog d, String name) {
        click(find(d, name));
    }

    /** A tap a second after the last one (the dialogs drop taps within a second). */
    protected void click(View v) {
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        assertTrue(v.performClick());
        ShadowLooper.idleMainLooper();
    }

    protected void clickRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        ShadowLooper.idleMainLooper();
    }

    /** The message of the warm-prompt dialog on top, once one shows it. */
    protected String prompt() {
        waitFor(() -> find(top(), "xf_tv_dialog_msg") != null && top().isShowing(), "prompt");
        return text(top(), "xf_tv_dialog_msg");
    }

    /** Runs the main looper until the condition holds (the server answers on other threads). */
    protected static void waitFor(BooleanSupplier condition, String what) {
        for (int i = 0; i < 400; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }
}
