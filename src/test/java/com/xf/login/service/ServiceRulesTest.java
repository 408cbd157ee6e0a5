package com.xf.login.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrotra.libs.xianfeng.R;
import com.xf.login.XFLoginSdk;
import com.xf.login.adapter.CommonQuestionAdapter;
import com.xf.login.adapter.InfoListAdapter;
import com.xf.login.adapter.MsgItemOneAdapter;
import com.xf.login.adapter.MsgItemThreeAdapter;
import com.xf.login.adapter.MsgItemTwoAdapter;
import com.xf.login.bean.Info;
import com.xf.login.bean.LoginBean;
import com.xf.login.dialog.ContactGMDialog;
import com.xf.login.dialog.WechatMessageDetailDialog;
import com.xf.login.utlis.UploadUtil;

import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/** The rules the service jobs rest on: list rows, the upload's callbacks, the contact form. */
public class ServiceRulesTest extends ServiceTestBase {

    /**
     * Builds an Info from key and value pairs. type, status and appId set their own fields, and
     * any other key sets the title. Each row also gets fixed times, a let title, an app name and a
     * question. Example: info("status","1","title","t0") gives status 1 and title t0.
     */
    private static Info info(String... kv) {
        Info i = new Info();
        for (int k = 0; k < kv.length; k += 2) {
            switch (kv[k]) {
                case "type": i.setType(kv[k + 1]); break;
                case "status": i.setStatus(kv[k + 1]); break;
                case "appId": i.setAppId(kv[k + 1]); break;
                default: i.setTitle(kv[k + 1]);
            }
        }
        i.setCreateTime("c");
        i.setFinishTime("f");
        i.setLetTitle("let");
        i.setAppName("示例");
        i.setQuestions("q");
        return i;
    }

    /**
     * Uses a new FrameLayout parent on every call. Passing an earlier row as convert checks that a
     * recycled view is fully refreshed.
     */
    private View row(BaseAdapter a, int position, View convert) {
        return a.getView(position, convert, new FrameLayout(activity));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Resource id from which the icon's background drawable was created, read through its shadow.
     */
    private static int iconRes(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.xf_iv_icon)).getBackground()).getCreatedFromResId();
    }

    @Test
    public void messageRowsShowReadStateAndSource() {
        // Row 0 has status 1 and appId 0; row 1 has status 0 and appId 9.
        List<Info> rows = Arrays.asList(info("type", "2", "status", "1", "appId", "0", "title", "read"),
                info("type", "2", "status", "0", "appId", "9", "title", "unread"));
        // In adapters one and three, row 0 gets the highlight title colour and the float icon. Row
        // 1, drawn into row 0's recycled view, gets the plain colour, another icon and its own
        // title.
        int highlight = activity.getColor(R.color.ext_phone_color), plain = activity.getColor(R.color.tv_consent_regulations_color);
        for (BaseAdapter a : new BaseAdapter[]{new MsgItemOneAdapter(activity, rows), new MsgItemThreeAdapter(activity, rows)}) {
            View first = row(a, 0, null);
            assertEquals(highlight, ((TextView) first.findViewById(R.id.xf_tv_title)).getCurrentTextColor());
            assertEquals(R.drawable.float_btn_show_icon, iconRes(first));
            View recycled = row(a, 1, first);
            assertEquals(plain, ((TextView) recycled.findViewById(R.id.xf_tv_title)).getCurrentTextColor());
            assertNotEquals(R.drawable.float_btn_show_icon, iconRes(recycled));
            assertEquals("unread", text(recycled, R.id.xf_tv_title));
        }
        // Adapter three shows the let title. Adapter two shows the create time, and no float icon
        // for appId 9.
        assertEquals("let", text(row(new MsgItemThreeAdapter(activity, rows), 0, null), R.id.xf_tv_msg_title));
        View two = row(new MsgItemTwoAdapter(activity, rows), 1, null);
        assertEquals("c", text(two, R.id.xf_tv_time));
        assertNotEquals(R.drawable.float_btn_show_icon, iconRes(two));
    }

    @Test
    public void questionRowsCountDownAndShowHandling() {
        List<Info> rows = new ArrayList<>();
        // Ten rows, of which only row 0 is handled.
        for (int i = 0; i < 10; i++) rows.add(info("status", i == 0 ? "1" : "0", "title", "t" + i));
        InfoListAdapter a = new InfoListAdapter(activity, rows);
        View handled = row(a, 0, null), open = row(a, 1, null);
        // Numbers count down from the list size, two digits wide: row 0 of ten shows 10 and row 1
        // shows 09.
        assertEquals("10", text(handled, R.id.xf_tv_id));
        assertEquals("09", text(open, R.id.xf_tv_id));
        // A handled row shows its finish time in grey. An open row shows its create time in a red
        // tint.
        assertEquals("已处理", text(handled, R.id.xf_tv_state));
        assertEquals(Color.parseColor("#ff555555"), ((TextView) handled.findViewById(R.id.xf_tv_state)).getCurrentTextColor());
        assertEquals("f", text(handled, R.id.xf_tv_time));
        assertEquals("未处理", text(open, R.id.xf_tv_state));
        assertEquals(Color.parseColor("#ffee908a"), ((TextView) open.findViewById(R.id.xf_tv_state)).getCurrentTextColor());
        assertEquals("c", text(open, R.id.xf_tv_time));
        // The app name is wrapped in corner brackets. The common-question adapter does the same
        // and shows the question as the title.
        assertEquals("【示例】", text(open, R.id.xf_tv_name));

        View faq = row(new CommonQuestionAdapter(activity, rows), 0, null);
        assertEquals("【示例】", text(faq, R.id.xf_tv_name));
        assertEquals("q", text(faq, R.id.xf_tv_title));
    }

    /** Uploads and returns the callbacks seen, once the upload has ended (and a while after). */
    private List<String> upload(String path, String url) {
        // The list is synchronized because callbacks may run on another thread. An entry made off
        // the main looper is tagged "off-main".
        List<String> seen = Collections.synchronizedList(new ArrayList<>());
        UploadUtil u = UploadUtil.getInstance();
        // The callback is set on the shared singleton, replacing whichever callback was set
        // before.
        u.setCallback(new UploadUtil.UploadCallback() {
            private void add(String s) {
                seen.add((Looper.myLooper() == Looper.getMainLooper() ? "" : "off-main ") + s);
            }
            @Override public void onStart(int totalSize) { add("start"); }
            @Override public void onSuccess(int code, LoginBean body) { add("success " + code + " " + body.getErrorcode()); }
            @Override public void onFailure(int code, String msg) { add("failure " + code); }
            @Override public void onProgress(int percent) { }
        });
        u.uploadFile(path, "pic", url, new HashMap<>());
        // Waits for an ending callback, then once more, so a late extra callback would still
        // appear in the list.
        waitFor(() -> seen.stream().anyMatch(s -> s.startsWith("success") || s.startsWith("failure")), "upload end");
        waitFor(() -> true, "");
        return seen;
    }

    @Test
    public void uploadEndsInExactlyOneCallbackOnTheMainThread() throws Exception {
        File pic = new File(activity.getCacheDir(), "p.png");
        Files.write(pic.toPath(), new byte[]{1, 2, 3});
        String url = server.baseUrl() + "/service/upload";

        // A missing file fails with -1 before any start. A wrong path gives start, then failure
        // 404. A good upload gives start, then success 200 with error code 0. No entry carries the
        // off-main tag.
        assertEquals(Arrays.asList("failure -1"), upload(new File(activity.getCacheDir(), "none").getPath(), url));
        assertEquals(Arrays.asList("start", "failure 404"), upload(pic.getPath(), server.baseUrl() + "/nothing"));
        assertEquals(Arrays.asList("start", "success 200 0"), upload(pic.getPath(), url));
        assertTrue(Arrays.equals(new byte[]{1, 2, 3}, server.pictures().values().iterator().next()));
        // A reply the server refuses (no picture bytes) ends in onFailure.
        Files.write(pic.toPath(), new byte[0]);
        // The HTTP code is 200 here, yet the reply still ends in onFailure.
        assertEquals(Arrays.asList("start", "failure 200"), upload(pic.getPath(), url));
    }

    @Test
    public void contactFormNeedsASuccessfulUploadOfAPickedPicture() throws Exception {
        // The dialog is built and shown directly, so it becomes the top dialog.
        ContactGMDialog contact = new ContactGMDialog(activity).buildView();
        contact.show();
        Dialog d = top();
        ((EditText) find(d, "xf_etx_data")).setText("问题");
        File empty = new File(activity.getCacheDir(), "empty.png");
        Files.write(empty.toPath(), new byte[0]);
        // Request code 100 with a cancelled result leaves the path empty. The same file with
        // RESULT_OK shows its path.
        XFLoginSdk.onActivityResult(activity, 100, Activity.RESULT_CANCELED, new Intent().setData(Uri.fromFile(empty)));
        waitFor(() -> true, "");
        assertEquals("", text(d, "xf_tv_path"));
        XFLoginSdk.onActivityResult(activity, 100, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(empty)));
        waitFor(() -> text(d, "xf_tv_path").equals(empty.getPath()), "picked path");

        // The server refuses the empty file and its message is shown. The refused upload still
        // blocks submit.
        click(d, "xf_btn_upload");
        assertEquals("没有收到图片", prompt()); // the server's refusal
        click(top(), "xf_btn_dialog_enter");
        click(d, "xf_btn_submit");
        assertEquals("请先上传图片", prompt());
        click(top(), "xf_btn_dialog_enter");
        click(d, "xf_btn_return");
    }

    @Test
    public void contactFormTellsOfAFailedSubmitAndARefusedUpload() throws Exception {
        ContactGMDialog contact = new ContactGMDialog(activity).buildView();
        contact.show();
        Dialog d = top();
        ((EditText) find(d, "xf_etx_data")).setText("问题");
        // With the server stopped, submit fails and the dialog stays open.
        server.stop(); // the network is down
        click(d, "xf_btn_submit");
        assertEquals("提交失败", prompt());
        click(top(), "xf_btn_dialog_enter");
        assertTrue(d.isShowing());

        // The receiver sets a path to a file that does not exist, so uploadImage ends with a
        // prompt right away.
        new ContactGMDialog.MyBroadCastReceiver().onReceive(activity, new Intent().putExtra("picturePath", "/a.png"));
        contact.uploadImage(); // ends at once: no such file
        prompt();
        click(top(), "xf_btn_dialog_enter");
        // An upload reply with a non-zero error code.
        Field f = UploadUtil.class.getDeclaredField("callback");
        f.setAccessible(true);
        LoginBean refused = new LoginBean();
        refused.setErrorcode("1");
        refused.setMsg("没有收到图片");
        ((UploadUtil.UploadCallback) f.get(UploadUtil.getInstance())).onSuccess(200, refused);
        assertEquals("上传失败", prompt());
        click(top(), "xf_btn_dialog_enter");
        click(d, "xf_btn_submit");
        assertEquals("请先上传图片", prompt());
        click(top(), "xf_btn_dialog_enter");
        click(d, "xf_btn_return");
    }

    @Test
    public void wechatPictureFallsBackToTheIcon() {
        ImageView missing = new ImageView(activity);
        // A URL with no picture behind it makes the loader fall back to the float icon. The two
        // drawables are compared by their constant state.
        new WechatMessageDetailDialog(activity).initView().loadImage(server.baseUrl() + "/nothing", missing);
        waitFor(() -> missing.getDrawable() != null, "fallback");
        assertEquals(activity.getDrawable(R.drawable.float_btn_show_icon).getConstantState(),
                missing.getDrawable().getConstantState());
    }
}
