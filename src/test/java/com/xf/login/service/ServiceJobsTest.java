/*
 * Robolectric tests that run each customer-service job from the floating icon after a login, using
 * ServiceTestBase's test server and dialog helpers. A test logs in, opens a float-menu item by its
 * id name, and then works the top dialog. It clicks views, waits for asynchronous loads, and
 * checks texts, adapters, toasts, the clipboard and what the server received. The jobs covered are
 * the icon's lifecycle, switching account, common questions, contacting the game master with a
 * picture, reading one's questions and answers, and the three message tabs with the wechat detail.
 * A last test checks that reopening dialogs starts no further Volley network dispatcher threads.
 */
package com.xf.login.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.NetworkDispatcher;
import com.xf.login.bean.Info;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

/** Each job of the customer-service area, from the floating icon after a login. */
public class ServiceJobsTest extends ServiceTestBase {

    @Test
    public void floatIconShowsAfterLoginOpensItsMenuAndGoes() {
        FloatServiceManager.getInstance().unbind(); // nothing bound yet: no-op
        login();
        // The login's success is recorded at index 1 of the activity's results.
        assertTrue(activity.results.get(1).startsWith("onLoginSuccess"));
        FloatServiceManager.getInstance().bind(activity); // as XFLoginSdk does after each login
        // Binding after the login shows exactly one floating icon.
        assertEquals(1, floatIcons());

        View decor = activity.getWindow().getDecorView();
        // Clicking the icon toggles its menu: the first click adds the message item and the second
        // click removes it.
        click(decor.findViewById(id("xygame_float_iv")));
        assertNotNull(decor.findViewById(id("float_menu_msg_tv_left")));
        click(decor.findViewById(id("xygame_float_iv")));
        assertNull(decor.findViewById(id("float_menu_msg_tv_left")));

        // The hide item removes the icon. A freshly bound icon is also removed by switchAccount,
        // and by pausing, stopping and destroying the game.
        menu("float_menu_hidden_tv_left");
        assertEquals(0, floatIcons());
        FloatServiceManager.getInstance().bind(activity);
        activity.switchAccount(); // logs out first
        assertEquals(0, floatIcons());
        FloatServiceManager.getInstance().bind(activity);
        game.pause().stop().destroy();
        assertEquals(0, floatIcons());
    }

    @Test
    public void accountItemSwitchesToTheSavedAccount() {
        login();
        // The guest nickname saved under the xfyx key should appear in the switch dialog's account
        // field.
        String guest = activity.getSharedPreferences("xfsdk_data", Context.MODE_PRIVATE)
                .getString("nickname|xfyx", null);
        menu("float_menu_account_tv_left");
        assertEquals("切换账号", text(top(), "xf_tv_title"));
        assertEquals(guest, text(top(), "xf_text_account"));

        click(top(), "xf_btn_login");
        // A guest's token login offers the quick game again (LoginDialog mode "0" path).
        waitFor(() -> find(top(), "xf_btn_fast_game") != null && top().isShowing(), "quick game dialog");
        click(top(), "xf_btn_fast_game");
        // The second login's success lands at index 2 and leaves exactly one icon.
        waitFor(() -> activity.results.size() == 3, "second login");
        assertTrue(activity.results.get(2).startsWith("onLoginSuccess"));
        assertEquals(1, floatIcons());
    }

    @Test
    public void commonQuestionsByTypeAndAnAnswer() {
        login();
        menu("float_menu_customer_tv_left");
        assertEquals("客服", text(top(), "xf_tv_title"));
        click(top(), "xf_btn_common");
        Dialog faq = top();
        ListView list = find(faq, "xf_lv_my_question");
        // The list loads asynchronously; the default tab, type 1, holds one question.
        waitFor(() -> list.getAdapter().getCount() == 1, "type 1 questions");
        assertEquals("如何绑定手机号？", ((Info) list.getAdapter().getItem(0)).getQuestions());

        // Type 4 reuses the same list, so the test waits for its first row's question to change.
        click(faq, "xf_btn_type4");
        waitFor(() -> "为什么要实名认证？".equals(((Info) list.getAdapter().getItem(0)).getQuestions()), "type 4");
        // The opened answer shows the question prefixed with the app name in corner brackets.
        clickRow(list, 0);
        waitFor(() -> text(top(), "xf_text_adasd").startsWith("按规定"), "answer");
        assertEquals("【示例游戏】为什么要实名认证？", text(top(), "xf_text_questions"));
    }

    @Test
    public void contactGameMasterWithAPicture() {
        login();
        // Recording a server and role lets the submitted question carry them.
        activity.enteredGame("1", "一区", "1001", "勇者");
        menu("float_menu_customer_tv_left");
        Dialog hub = top();
        click(hub, "xf_btn_contact_gm");
        Dialog contact = top();

        // An empty description is refused before anything else is checked.
        click(contact, "xf_btn_submit");
        assertEquals("详情描述不能为空", prompt());
        // Each prompt is dismissed with its enter button before the next click.
        click(top(), "xf_btn_dialog_enter");

        ((EditText) find(contact, "xf_etx_data")).setText("充值未到账");
        ((EditText) find(contact, "xf_etx_phone")).setText("13800000000");
        ((EditText) find(contact, "xf_etx_qq")).setText("12345");
        ((EditText) find(contact, "xf_etx_phone_model")).setText("Pixel");

        // The player picks a picture; the game forwards the result to the SDK.
        click(contact, "xf_ll_select");
        // Registers bytes with a PNG header for a content URI. The picker's started intent is then
        // answered with RESULT_OK and that URI, the way the game would pass the result on.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(picked));
        // The shown path lies under the cache directory, so the picture was copied there from the
        // URI.
        waitFor(() -> text(contact, "xf_tv_path").startsWith(activity.getCacheDir().getPath()), "picked path");

        // Submitting is still refused after picking, until the picture is uploaded.
        click(contact, "xf_btn_submit");
        assertEquals("请先上传图片", prompt());
        click(top(), "xf_btn_dialog_enter");

        // The upload succeeds, and the server holds exactly one picture with exactly these bytes.
        click(contact, "xf_btn_upload");
        assertEquals("上传成功", prompt());
        click(top(), "xf_btn_dialog_enter");
        assertEquals(1, server.pictures().size());
        assertTrue(Arrays.equals(png, server.pictures().values().iterator().next()));

        click(contact, "xf_btn_submit");
        assertEquals("提交成功，客服会尽快处理", prompt());
        click(top(), "xf_btn_dialog_enter");
        // A successful submit closes the contact dialog.
        assertFalse(contact.isShowing());

        // The question reached customer service with the game's server and role.
        click(hub, "xf_btn_my_question");
        ListView list = find(top(), "xf_lv_my_question");
        waitFor(() -> list.getAdapter().getCount() == 1, "my question");
        Info q = (Info) list.getAdapter().getItem(0);
        // The question's image is the key under which the server stored the uploaded picture.
        assertEquals("一区", q.getServerName());
        assertEquals("勇者", q.getPlayerName());
        assertEquals(server.pictures().keySet().iterator().next(), q.getImg());
    }

    @Test
    public void myQuestionsAndTheirAnswer() {
        login();
        menu("float_menu_customer_tv_left");
        Dialog hub = top();
        click(hub, "xf_btn_contact_gm");
        ((EditText) find(top(), "xf_etx_data")).setText("无法进入游戏");
        click(top(), "xf_btn_submit");
        prompt();
        click(top(), "xf_btn_dialog_enter");

        click(hub, "xf_btn_my_question");
        ListView list = find(top(), "xf_lv_my_question");
        waitFor(() -> list.getAdapter().getCount() == 1, "my question");
        // The answer is added on the server only after the list has loaded; the detail opened next
        // shows it.
        server.answerIssue(((Info) list.getAdapter().getItem(0)).getId(), "请重新下载游戏");
        clickRow(list, 0);
        waitFor(() -> text(top(), "xf_tv_answer").equals("请重新下载游戏"), "answer");
        assertEquals("无法进入游戏", text(top(), "xf_tv_data"));
        assertEquals("示例游戏", text(top(), "xf_tv_name"));
    }

    /**
     * Returns null for an empty adapter, so waits can poll a list before its rows arrive.
     */
    private static Info first(ListView list) {
        return list.getAdapter().getCount() == 0 ? null : (Info) list.getAdapter().getItem(0);
    }

    @Test
    public void messageCentreDetailsReadStateAndWechat() {
        login();
        menu("float_menu_msg_tv_left");
        Dialog msgs = top();
        assertEquals("消息", text(msgs, "xf_tv_title"));
        // The three tabs share one list: wait for each tab's own rows.
        ListView one = find(msgs, "xf_lv_my_msg_one");
        waitFor(() -> first(one) != null, "tab 1");
        // A fresh message has status 0; after its detail is opened and the tab reloads, it reads
        // 1.
        assertEquals("0", first(one).getStatus());
        clickRow(one, 0);
        waitFor(() -> text(top(), "xf_text_contet").equals("祝您游戏愉快。"), "message detail");
        click(top(), "xf_btn_return");
        click(msgs, "xf_btn_type1"); // reloads: opening the detail marked it read
        waitFor(() -> "1".equals(first(one).getStatus()), "tab 1 read");

        click(msgs, "xf_btn_type2");
        // Tab 2 has its own list view, which is looked up again on each poll.
        waitFor(() -> first(find(msgs, "xf_lv_my_msg_two")) != null
                && "账号安全提醒".equals(first(find(msgs, "xf_lv_my_msg_two")).getTitle()), "tab 2");

        click(msgs, "xf_btn_type3");
        ListView three = find(msgs, "xf_lv_my_msg_three");
        // Tab 3's rows have type 3, and opening one shows the wechat detail.
        waitFor(() -> first(three) != null && "3".equals(first(three).getType()), "tab 3");
        clickRow(three, 0);
        Dialog wechat = top();
        ImageView picture = find(wechat, "xf_iv_wechat");
        // Waits for both the account text and the downloaded picture set as a bitmap.
        waitFor(() -> text(wechat, "xf_tv_wechat").equals("xf_game") && picture.getDrawable() instanceof BitmapDrawable,
                "wechat detail and picture");
        // The copy button puts the wechat account on the clipboard and shows a toast.
        click(wechat, "xf_btn_wechat");
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("xf_game", cm.getText().toString());
        assertEquals("复制成功，请打开微信添加关注！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMessageTabShowsNoRowsOfAnotherTab() {
        login();
        menu("float_menu_msg_tv_left");
        Dialog msgs = top();
        waitFor(() -> first(find(msgs, "xf_lv_my_msg_one")) != null, "tab 1");
        // With the server stopped, tab 3's load fails. The always-true wait gives that failure a
        // chance to complete.
        server.stop(); // tab 3 cannot load
        click(msgs, "xf_btn_type3");
        waitFor(() -> true, "");
        // Tab 3's list stays empty, so none of tab 1's rows appear in it.
        assertNull(first(find(msgs, "xf_lv_my_msg_three")));
    }

    /**
     * Counts live threads that are Volley NetworkDispatcher instances.
     */
    private static long dispatchers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void detailAndListDialogsStartNoNewDispatchers() {
        login();
        menu("float_menu_customer_tv_left");
        Dialog hub = top();
        click(hub, "xf_btn_contact_gm");
        ((EditText) find(top(), "xf_etx_data")).setText("问题");
        click(top(), "xf_btn_submit");
        prompt();
        click(top(), "xf_btn_dialog_enter");
        // The count after the first round is the baseline. Later rounds reopen the same lists and
        // details and must not exceed it.
        long first = 0;
        for (int round = 0; round < 3; round++) {
            click(hub, "xf_btn_my_question");
            ListView list = find(top(), "xf_lv_my_question");
            waitFor(() -> list.getAdapter().getCount() == 1, "my question");
            clickRow(list, 0);
            waitFor(() -> text(top(), "xf_tv_data").equals("问题"), "question detail");
            menu("float_menu_msg_tv_left");
            Dialog msgs = top();
            ListView one = find(msgs, "xf_lv_my_msg_one"), three = find(msgs, "xf_lv_my_msg_three");
            waitFor(() -> first(one) != null, "tab 1");
            clickRow(one, 0);
            waitFor(() -> text(top(), "xf_text_contet").equals("祝您游戏愉快。"), "message detail");
            click(msgs, "xf_btn_type3");
            waitFor(() -> first(three) != null && "3".equals(first(three).getType()), "tab 3");
            clickRow(three, 0);
            Dialog wechat = top();
            waitFor(() -> text(wechat, "xf_tv_wechat").equals("xf_game"), "wechat detail");
            if (round == 0) first = dispatchers();
            assertTrue("dispatcher threads grew", dispatchers() <= first);
        }
    }
}
