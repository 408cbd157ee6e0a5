/*
 * Lazy singleton that adds a floating icon layout straight into an activity's decor view and shows
 * or hides a four-item menu inside that layout. bind always calls unbind first, so at most one
 * icon exists at a time. Every click goes through onClick: the icon toggles the menu, and each
 * menu item first closes the menu and then opens a dialog or removes the icon.
 */
package com.xf.login.service;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.xf.login.dialog.AccountLoginDialog;
import com.xf.login.dialog.CustomerServiceDialog;
import com.xf.login.dialog.MessageListDialog;
import com.xf.login.utlis.ResourceUtils;

/**
 * 浮动图标：登录成功后显示在游戏界面上，点击展开菜单（账号、客服、消息、隐藏）。
 * The icon is a view added to the activity's decor view, so it needs no service or overlay
 * permission. bind() replaces any icon already shown; unbind() is a no-op when nothing is bound.
 */
public class FloatServiceManager implements View.OnClickListener {

    /**
     * Created on the first getInstance call; the synchronized method ensures only one instance is
     * made.
     */
    private static FloatServiceManager instance;

    /**
     * Set only while an icon is bound; it is the Context used for inflating layouts and looking up
     * resource ids.
     */
    private Activity activity;
    private LinearLayout floatView; // xygame_float_layout: the icon, and the menu while it is open
    private View menuView;          // xygame_float_menu_layout_left

    public static synchronized FloatServiceManager getInstance() {
        if (instance == null) {
            instance = new FloatServiceManager();
        }
        return instance;
    }

    /**
     * 显示浮动图标（每次登录成功后调用）
     */
    public void bind(Activity activity) {
        // Removes any earlier icon, possibly from another activity, before this one is attached.
        unbind();
        this.activity = activity;
        // Inflated with no parent; the layout params are supplied when the view is added to the
        // decor view below.
        floatView = (LinearLayout) LayoutInflater.from(activity)
                .inflate(ResourceUtils.getLayoutId(activity, "xygame_float_layout"), null);
        // Only the icon is wired here; the menu items get their listeners when the menu is
        // inflated.
        floatView.findViewById(ResourceUtils.getIdId(activity, "xygame_float_iv")).setOnClickListener(this);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(floatView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.START | Gravity.CENTER_VERTICAL));
    }

    /**
     * 移除浮动图标
     */
    public void unbind() {
        if (floatView != null && floatView.getParent() != null) {
            ((ViewGroup) floatView.getParent()).removeView(floatView);
        }
        // Cleared even when the view was never attached, so the manager holds no views or activity
        // afterwards.
        floatView = null;
        menuView = null;
        activity = null;
    }

    private void toggleMenu() {
        // A non-null menuView means the menu is showing, so this call closes it.
        if (menuView != null) {
            floatView.removeView(menuView);
            menuView = null;
            return;
        }
        // Inflated against floatView for its layout params but not attached (false), then added
        // explicitly below.
        menuView = LayoutInflater.from(activity).inflate(
                ResourceUtils.getLayoutId(activity, "xygame_float_menu_layout_left"), floatView, false);
        for (String name : new String[]{"float_menu_account_tv_left", "float_menu_customer_tv_left",
                "float_menu_msg_tv_left", "float_menu_hidden_tv_left"}) {
            menuView.findViewById(ResourceUtils.getIdId(activity, name)).setOnClickListener(this);
        }
        floatView.addView(menuView);
    }

    @Override
    public void onClick(View v) {
        Activity context = activity;
        int id = v.getId();
        if (id == ResourceUtils.getIdId(context, "xygame_float_iv")) {
            toggleMenu();
            return;
        }
        // Menu items exist only while the menu is open, so this toggle always removes the menu
        // before the chosen action runs.
        toggleMenu(); // 关闭菜单
        if (id == ResourceUtils.getIdId(context, "float_menu_account_tv_left")) {
            // 切换账号：登录成功后 XFLoginSdk 会重新 bind
            new AccountLoginDialog(context).build().setTitle("切换账号").setLoginType("5").show();
        } else if (id == ResourceUtils.getIdId(context, "float_menu_customer_tv_left")) {
            new CustomerServiceDialog(context).build().show();
        } else if (id == ResourceUtils.getIdId(context, "float_menu_msg_tv_left")) {
            new MessageListDialog(context).initView().show();
        } else if (id == ResourceUtils.getIdId(context, "float_menu_hidden_tv_left")) {
            unbind(); // 下次登录时再显示
        }
    }
}
