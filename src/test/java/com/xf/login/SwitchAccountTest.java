/*
 * Robolectric tests that drive the login dialogs through their views to switch among saved
 * accounts. Each test seeds accounts and preferences, calls onLogin, and taps controls by resource
 * id. It then checks the shown texts, the reported login results and what stays in the
 * preferences. openList opens the account drop-down popup, and row finds one account's position in
 * it; the click tests pass that position to performItemClick.
 */
package com.xf.login;

import static com.solrotra.libs.xianfeng.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Test;

/** Switching to a saved account: home's switch control (type 5), the banner's switch button (type 2), deleting. */
public class SwitchAccountTest extends LoginTestBase {

    /**
     * Taps the account selector and returns the content of the latest popup window as a ListView.
     * The assertion makes a test fail here when no drop-down is showing.
     */
    private ListView openList() {
        tap(xf_rl_select_account_two);
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return (ListView) popup.getContentView();
    }

    /**
     * Inflates each row fresh, with no recycled view, and compares its phone text with the
     * account. Returns the first matching position, or -1 when no row matches.
     */
    private int row(ListView list, String account) {
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            View row = a.getView(i, null, list);
            if (((android.widget.TextView) row.findViewById(xf_tv_login_select_phone)).getText().toString().equals(account)) return i;
        }
        return -1;
    }

    @Test
    public void savedAccountIsChosenFromTheListAndLogsIn() {
        server.setRealNameRule(false);
        savedAccount("13600000001", "secret1");
        // Only the second account's token is kept, since it is the one the login must report.
        String token = savedAccount("player@example.com", "secret1");
        onLogin();
        tap(xf_btn_return); // the home's switch control, shown once accounts are saved
        assertEquals("切换账号", text(xf_tv_title));
        ListView list = openList();
        // Both saved accounts appear, so the list holds exactly two rows.
        assertEquals(2, list.getAdapter().getCount());
        int i = row(list, "player@example.com");
        // performItemClick takes the row view, the position and an id; the position also serves as
        // the id here.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        assertEquals("player@example.com", text(xf_text_account));
        tap(xf_btn_login);
        assertEquals("player@example.com", text(xf_tv_login_account));
        // The login answers asynchronously, so the test waits for a result before reading it.
        // Index 2 of a result is the token and index 3 the open id.
        until(() -> !results.isEmpty());
        assertEquals(token, lastResult()[2]);
        assertEquals(pref("player@example.com|openId"), lastResult()[3]);
    }

    @Test
    public void deletingEverySavedAccountLeavesThePasswordForm() {
        savedAccount("13600000002", "secret1");
        // A guest account stored under the kgame keys. Its md5 entry must survive the deletions,
        // while its token and nickname are removed.
        put("nickname|kgame", "游客1");
        put("openid|kgame", "o");
        put("token|kgame", "t");
        put("md5|kgame", "uin");
        onLogin();
        tap(xf_btn_return);
        ListView list = openList();
        // Always deletes the top row. Stops when the list is empty or the selector is no longer
        // showing, so the loop ends once the dialog leaves the switch view.
        while (list.getAdapter().getCount() > 0 && showing(xf_rl_select_account_two)) {
            list.getAdapter().getView(0, null, list).findViewById(xf_btn_delete_login_select_phone).performClick();
            // Lets the work queued by the delete click run before the loop checks again.
            idle(0);
        }
        assertNull(pref("13600000002|token"));
        assertNull(pref("13600000002|openId"));
        assertNull(pref("13600000002|nickname"));
        assertNull(pref("token|kgame"));
        assertNull(pref("nickname|kgame"));
        assertEquals("uin", pref("md5|kgame"));
        // With no account left, the dialog falls back to the password form, with its title and the
        // find-account link.
        assertEquals("登录示例游戏账号", text(xf_tv_title));
        assertEquals(View.VISIBLE, view(xf_tv_find_account).getVisibility());
    }

    @Test
    public void bannerSwitchStopsTheAutoLoginAndOffersTheSavedAccounts() {
        server.setRealNameRule(false);
        String first = savedAccount("13600000003", "secret1");
        String second = savedAccount("13600000004", "secret1");
        // A saved login flag with the first account's token makes onLogin start the banner's token
        // login for that account.
        put("login|xfyx", true);
        put("token|xfyx", first);
        put("nickname|xfyx", "13600000003");
        onLogin();
        // Tapping switch during that login puts the banner's account into the account field.
        tap(xf_btn_login_switch_account);
        assertEquals("13600000003", text(xf_text_account));
        // After the token request reaches the server, time is let pass. results stays empty, so
        // the first login's reply is no longer reported.
        until(() -> server.requests().contains("/login/token"));
        answered(0, 0);
        idle(5000);
        assertTrue(results.isEmpty()); // the first login no longer reports
        ListView list = openList();
        int i = row(list, "13600000004");
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        tap(xf_btn_login);
        until(() -> !results.isEmpty());
        // Exactly one result, and it carries the second account's token, not a late one from the
        // first login.
        assertEquals(1, results.size());
        assertEquals(second, lastResult()[2]);
    }

    @Test
    public void switchControlShowsOnlyForAccountsWithAToken() {
        put("13600000005|nickname", "13600000005");
        // A saved nickname with an empty token does not show the switch control.
        put("13600000005|token", "");
        onLogin();
        assertFalse(view(xf_btn_return).isShown());
        idle(3000);
        // Clearing the flag lets the second onLogin pass the guard that drops a call made while a
        // login is in progress.
        SdkConfig.loginInProgress = false;
        put("13600000005|token", "t");
        onLogin();
        assertTrue(view(xf_btn_return).isShown());
    }
}
