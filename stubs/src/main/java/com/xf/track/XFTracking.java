package com.xf.track;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * STAND-IN for the outside ad-attribution / tracking client that the platform adapter
 * (XianFengSDK) reports to. It is not the real service: it sends nothing and only records each
 * event it is given, in order, as "name|arg1|arg2..." in {@link #events}, so that a run or a
 * test can read what the adapter reported.
 */
public class XFTracking {

    /** The events received so far, oldest first. */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    private static void record(String name, Object... args) {
        StringBuilder sb = new StringBuilder(name);
        for (Object a : args) {
            sb.append('|').append(a);
        }
        events.add(sb.toString());
    }

    public static void init(Activity activity, boolean debug, boolean flag) {
        record("init", debug, flag);
    }

    public static void onLogin() {
        record("onLogin");
    }

    public static void onLoginSuccess(String openId) {
        record("onLoginSuccess", openId);
    }

    public static void onSelectServer() {
        record("onSelectServer");
    }

    public static void onCreateRole(String serverId, String serverName, String roleId, String roleName) {
        record("onCreateRole", serverId, serverName, roleId, roleName);
    }

    public static void onEnterGame(String serverId, String serverName, String roleId, String roleName) {
        record("onEnterGame", serverId, serverName, roleId, roleName);
    }

    public static void onPay(String orderId, int amount) {
        record("onPay", orderId, amount);
    }

    public static void onExit() {
        record("onExit");
    }
}
