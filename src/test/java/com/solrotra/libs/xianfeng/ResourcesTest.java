/*
 * Checks, under Robolectric, that every layout the UI code inflates by name exists and holds each
 * view it looks up, with the expected class, root and starting visibility. It also checks a few
 * parent-child rules the screens rely on, and that the drawables, colours and styles fetched by
 * name resolve. All names go through ResourceUtils against one set-up Activity, so a renamed or
 * removed resource fails these tests. LAYOUTS is a compact string table that the first test parses
 * cell by cell; the other two tests check specific parents and lookups.
 */
package com.solrotra.libs.xianfeng;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;

import com.xf.login.utlis.ResourceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Every layout the code inflates by name (xf_view_ left out), with each id it looks up (xf_ left out) and the
 * class it casts to. "^id" is the root the code sizes with FrameLayout.LayoutParams, "-id" starts hidden.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    /**
     * Title bar cells shared by most rows. Each cell is name:letter, and the letter picks a class
     * from TYPES through "LBTEISRWV": L LinearLayout, B Button, T TextView, E EditText, I
     * ImageView, S ListView, R RelativeLayout, W WebView, V any View.
     */
    private static final String TITLE = "ll_return:L btn_return:B tv_title:T";
    /**
     * Starts with a space because it is appended straight after a row's root cell; without it the
     * split would merge the root cell with the first title cell.
     */
    private static final String VERIFY = " " + TITLE + " edt_phone:E edt_phone_code:E -btn_delete_phone:B"
            + " -btn_delete_phone_code:B btn_get_verification_code:B iv_isconsent:I tv_regulations:T"
            + " -ll_regulations:L btn_next:B";
    private static final String SET_PASSWORD = " " + TITLE + " tv_account:T edt_login_password:E"
            + " ll_show_password:L iv_show_password:I btn_next_password:B -btn_delete_login_password:B";
    /**
     * Unlike TITLE, this has no ll_return cell, so the authentication layouts need only btn_return
     * and tv_title in their bar.
     */
    private static final String AUTH = " btn_return:B tv_title:T edt_name:E edt_id_card:E btn_cancel:B btn_confirm:B";
    /**
     * List-item rows carry no ^ cell, so the test checks no root identity for them.
     */
    private static final String MSG_ITEM = " tv_title:T iv_icon:I tv_time:T";

    /**
     * Each row is split on single spaces: cell 0 is the layout name without xf_view_, and every
     * later cell is an id to find. Paired rows such as login_verify_phone and
     * perfect_login_verify_phone append the same fragment, so both layouts must keep identical
     * ids.
     */
    private static final String[] LAYOUTS = {
        "login_home ^ll_login_home:L kgame_first:L pgame_first:L zgame_first:L ll_return:L btn_return:B"
            + " view_login_first_home:L text_login_second_home:T -view_btn_switch:V",
        "login_verify_phone ^ll_login_verify_phone:L" + VERIFY,
        "perfect_login_verify_phone ^ll_login_verify_phone:L" + VERIFY,
        "login_immediately ^ll_login_immediately:L -view_login_one:V -view_login_two:V " + TITLE
            + " edt_account:E edt_password:E -btn_delete_account:B -btn_delete_password:B btn_select_account_two:B"
            + " rl_select_account_two:R btn_login:B -tv_find_account:T text_account:T view_line:V",
        "login_switch_select_item tv_near_login:T tv_login_select_phone:T btn_delete_login_select_phone:B",
        "login ^ll_login:L tv_login_account:T btn_login_switch_account:B",
        "fast_game ^ll_fast_game:L " + TITLE + " txt_fast_game:T btn_fast_game_perfect:B btn_fast_game:B",
        "login_set_password ^ll_login_set_password:L" + SET_PASSWORD,
        "perfect_login_set_password ^ll_login_set_password:L" + SET_PASSWORD,
        "login_set_new_password ^ll_login_set_new_password:L " + TITLE + " -btn_delete_new_password:B"
            + " -btn_delete_new_password_again:B btn_next_new_password:B edt_new_password:E edt_new_password_again:E",
        "find_account ^ll_find_account:L " + TITLE + " btn_gophone:B btn_goemail:B",
        "perfect_account ^ll_perfect_account:L " + TITLE + " btn_gophone:B btn_goemail:B",
        "login_authentication ^ll_authentication:L" + AUTH,
        "perfect_login_authentication ^ll_authentication:L" + AUTH,
        "login_regulations ^ll_login_regulations:L " + TITLE + " tv_spreadheadname:T",
        "perfect_login_regulations ^ll_login_regulations:L " + TITLE + " tv_spreadheadname:T",
        "dialog_warm_prompt ^ll_dialog_warm_prompt:L tv_dialog_msg:T btn_dialog_enter:B",
        "dialog_warm_perfect_prompt ^ll_dialog_warm_prompt:L tv_dialog_msg:T btn_dialog_enter:B",
        "dialog_h5_pay ^web:W",
        "gm ^ll_gm:L " + TITLE + " btn_contact_gm:B btn_my_question:B btn_common:B",
        "common_question ^ll_common_question:L " + TITLE + " lv_my_question:S btn_type1:B btn_type2:B"
            + " btn_type3:B btn_type4:B",
        "common_question_deta ^ll_common_question_deta:L " + TITLE + " text_questions:T text_adasd:T",
        "common_question_item tv_name:T tv_title:T",
        "contact_gm ^ll_gm:L " + TITLE + " etx_data:E etx_phone_model:E etx_phone:E etx_qq:E"
            + " ll_select:L tv_path:T btn_upload:B btn_submit:B",
        "my_question ^ll_cotact_gm:L " + TITLE + " lv_my_question:S",
        "gm_item tv_id:T tv_name:T tv_title:T tv_state:T tv_time:T",
        "my_question_deta ^ll_cotact_gm:L " + TITLE + " tv_name:T tv_id:T tv_service:T tv_pname:T"
            + " tv_time:T tv_answer:T tv_data:T",
        "msg ^ll_msg:L " + TITLE + " lv_my_msg_one:S lv_my_msg_two:S lv_my_msg_three:S btn_type1:B"
            + " btn_type2:B btn_type3:B -btn_allread:B",
        "msg_item_one" + MSG_ITEM,
        "msg_item_two" + MSG_ITEM,
        "msg_item_three" + MSG_ITEM + " tv_msg_title:T",
        "msg_deta_one_two ^ll_msg_deta_one_two:L " + TITLE + " tv_msg_title:T text_contet:T tv_time:T iv_icon:I",
        "msg_deta_three ^ll_msg_deta_three:L " + TITLE + " tv_msg_title:T text_contet:T tv_time:T"
            + " tv_wechat:T iv_icon:I iv_wechat:I btn_wechat:B",
    };

    /**
     * The order must match the letter string in the test, because the letter's index in that
     * string selects the class. View is last and matches every view, so V only checks that the
     * view exists.
     */
    private static final Class<?>[] TYPES = {LinearLayout.class, Button.class, TextView.class, EditText.class,
        ImageView.class, ListView.class, RelativeLayout.class, WebView.class, View.class};

    /**
     * JUnit builds a new test instance per test method, so each test gets its own activity;
     * setup() takes it through create, start and resume so its resources and theme are usable.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * The test treats an id of 0 as not found and reports the layout name. Inflating with a null
     * parent returns the layout's own top view, which is what the ^ cells are compared with.
     */
    private View inflate(String layout) {
        int id = ResourceUtils.getLayoutId(activity, layout);
        assertNotEquals(layout, 0, id);
        return LayoutInflater.from(activity).inflate(id, null);
    }

    /**
     * findViewById also matches the view it is called on, so a root id is found through the same
     * call as its children.
     */
    private View find(View root, String name) {
        View v = root.findViewById(ResourceUtils.getIdId(activity, name));
        assertNotNull(name, v);
        return v;
    }

    @Test
    public void everyLayoutHasItsViewsOfTheCastClass() {
        for (String row : LAYOUTS) {
            // Cell 0 names the layout; cells 1 onward are checked in order, and an assertion
            // message names both the layout and the id.
            String[] cells = row.split(" ");
            View root = inflate("xf_view_" + cells[0]);
            for (int i = 1; i < cells.length; i++) {
                String cell = cells[i];
                boolean isRoot = cell.startsWith("^");
                boolean hidden = cell.startsWith("-");
                // Drops an optional ^ or - prefix and the two-character ":X" suffix. For example,
                // "-btn_delete_phone:B" gives a start of 1 and an end of length minus 2, leaving
                // "btn_delete_phone".
                String name = cell.substring(isRoot || hidden ? 1 : 0, cell.length() - 2);
                // Only the ids ending in game_first are looked up as written; every other name
                // gets the xf_ prefix, so tv_title becomes xf_tv_title.
                View v = find(root, name.endsWith("game_first") ? name : "xf_" + name);
                String where = cells[0] + "/" + name;
                // The class comes from the cell's last character. For example, "btn_return:B" ends
                // in B, which is at index 1 of the string, so the view must be a Button.
                assertTrue(where, TYPES["LBTEISRWV".indexOf(cell.charAt(cell.length() - 1))].isInstance(v));
                if (isRoot) {
                    assertEquals(where + " is the root", root, v);
                }
                // Any visibility other than VISIBLE, whether INVISIBLE or GONE, counts as hidden.
                // Cells without a - prefix must therefore be VISIBLE themselves.
                assertEquals(where + " starts hidden", hidden, v.getVisibility() != View.VISIBLE);
            }
        }
    }

    @Test
    public void layoutRulesTheCodeReliesOn() {
        // A focusable delete button would take the row's clicks, so choosing an account would do nothing.
        assertFalse(find(inflate("xf_view_login_switch_select_item"), "xf_btn_delete_login_select_phone").isFocusable());
        // The home screen's switch controls stay hidden with the switch view until an account is saved.
        View home = inflate("xf_view_login_home");
        View returnLayout = find(home, "xf_ll_return");
        // Both checks are on direct parents. The table leaves ll_return and btn_return visible and
        // marks only view_btn_switch hidden, so the controls are hidden by their ancestor rather
        // than by their own visibility.
        assertSame(find(home, "xf_view_btn_switch"), returnLayout.getParent());
        assertSame(returnLayout, find(home, "xf_btn_return").getParent());
        // The long agreement texts scroll.
        for (String layout : new String[] {"xf_view_login_regulations", "xf_view_perfect_login_regulations"}) {
            // The text view's direct parent must be the ScrollView; nesting another layout in
            // between fails this check.
            assertTrue(layout, find(inflate(layout), "xf_tv_spreadheadname").getParent() instanceof ScrollView);
        }
    }

    @Test
    public void drawablesColoursAndStylesResolve() {
        // float_btn_show_icon is the only name here without the xf_ prefix. getDrawable throws
        // Resources.NotFoundException for an id that does not resolve, and assertNotNull catches a
        // null result.
        for (String name : ("float_btn_show_icon xf_isyes xf_isno xf_perfect_isyes xf_perfect_isno xf_shape_btn_red"
                + " xf_shape_btn_ash xf_shape_login_select_account").split(" ")) {
            assertNotNull(name, activity.getDrawable(ResourceUtils.getDrawableId(activity, name)));
        }
        for (String name : "ext_phone_color tv_consent_regulations_color translucent_background".split(" ")) {
            // The result is ignored: getColor throws Resources.NotFoundException for an unresolved
            // id, so the call alone is the check.
            activity.getColor(ResourceUtils.getColorId(activity, name));
        }
        // Styles are checked only for a non-zero id; nothing here applies them to a view.
        assertNotEquals(0, ResourceUtils.getStyleId(activity, "WarmPromptDialogStyle"));
        assertNotEquals(0, ResourceUtils.getStyleId(activity, "XFLoginDialogStyle"));
    }
}
