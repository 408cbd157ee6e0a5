/*
 * Shows a login dialog in one of five modes, chosen by the string loginType: types "1", "3" and
 * "4" take a typed account and password and post them to an email or phone login endpoint, while
 * "2" and "5" let the user pick from accounts rebuilt from saved preference keys of the form
 * "name|token" and "token|kgame". A caller must call build() first, which inflates the views,
 * wires every listener and creates the shared static Dialog. Fields such as the selected account
 * or password must be set before setLoginType(), which reads them, and show() comes last. A
 * successful network login reports to XFLoginSdk.handler with what 3, stores the openId, token and
 * nickname under the account name so loadAccounts() lists it later, and hands over to LoginDialog;
 * a network error sends what 2. The account popup reads and edits the same account list and
 * selection fields that the login button uses.
 */
package com.xf.login.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.xf.login.SdkConfig;
import com.xf.login.XFLoginSdk;
import com.xf.login.adapter.LoginSwitchAdapter;
import com.xf.login.bean.LoginBean;
import com.xf.login.utlis.FastJsonRequest;
import com.xf.login.utlis.PreferenceUtils;
import com.xf.login.utlis.ResourceUtils;
import com.xf.login.utlis.XfUtlisApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 账号登录对话框
 * loginType 1、3、4：输入账号密码登录（邮箱或手机号）
 * loginType 2、5：从已保存的账号中选择登录
 */
public class AccountLoginDialog {
    /**
     * Used for inflation, resource lookups by name, preference reads and writes, and every
     * follow-up dialog this class opens.
     */
    private Context context;
    /**
     * Read once in the constructor; build() sizes the dialog container from its width and height.
     */
    private Display display;


    private LinearLayout returnLayout;  //返回区域
    private Button returnButton;       //返回按钮
    private TextView titleText;      //标题
    private EditText accountInput;   //账号输入框
    private Button deleteAccountButton;  //输入账号之后出现的清空账号键
    private Button selectAccountButton;  //选择账号按钮
    private TextView accountText;         //展示账号
    private EditText passwordInput;        //输入密码
    private Button deletePasswordButton;   //输入密码之后出现的清空密码键
    private Button loginButton;  //登录按钮
    private TextView findAccountText;     //找回账号
    private View lineView;
    /**
     * Typed-entry view, made visible by setLoginType for types "1", "3" and "4".
     */
    private View loginOneView;
    /**
     * Saved-account view, made visible by setLoginType for types "2" and "5".
     */
    private View loginTwoView;

    private ListView accountListView;
    private LoginSwitchAdapter accountAdapter;
    private PopupWindow accountPopup;
    private RelativeLayout selectAccountLayout;  //选择账号区域
    /**
     * Rebuilt on each loadAccounts call; the adapter is given this same list, so removals in the
     * delete listener appear after notifyDataSetChanged.
     */
    private List<LoginBean> accounts;    //已保存的账号
    /**
     * Used with token by the login button for types "2" and "5"; loadAccounts, the item click and
     * the delete refresh always set both from the same list entry.
     */
    private String selectedAccount;    //被选定的账号
    /**
     * Read only by setLoginType("4"), which copies it into the password field.
     */
    private String password;
    private String token;
    /**
     * Expected to be one of "1" to "5"; every click handler calls equals on it, so setLoginType
     * must run before the dialog can be clicked.
     */
    private String loginType;          //登录类型

    private boolean popupShowing = false;   //账号弹框是否显示
    /**
     * Set only inside the delete listener when the removed entry is the one displayed, and cleared
     * again within the same call.
     */
    private boolean needRefreshAccount = false;

    private LinearLayout loginContainer;

    /**
     * Static, so each build() replaces it; all click handlers and the static dismiss() act on the
     * most recently built dialog, whichever instance built it.
     */
    private static Dialog dialog; //当前显示的登录对话框

    /**
     * Only stores the context and display; views and the dialog do not exist until build() runs.
     */
    public AccountLoginDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        display = windowManager.getDefaultDisplay();

    }

    /**
     * Closes the last dialog built by any instance; does nothing before the first build().
     */
    public static void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Must be called before any setter or show(), since they all use views and the dialog created
     * here; returns this for chaining.
     */
    public AccountLoginDialog build() {

        // 页面渲染
        LayoutInflater inflater = LayoutInflater.from(context);

        //加载 xf_view_login_immediately 布局
        View layout = inflater.inflate(ResourceUtils.getLayoutId(context, "xf_view_login_immediately"), null);
        //获取加载xml页面
        loginContainer = (LinearLayout) layout.findViewById(ResourceUtils.getIdId(context, "xf_ll_login_immediately"));
        loginOneView = layout.findViewById(ResourceUtils.getIdId(context, "xf_view_login_one"));
        loginTwoView = layout.findViewById(ResourceUtils.getIdId(context, "xf_view_login_two"));
        returnLayout = (LinearLayout) layout.findViewById(ResourceUtils.getIdId(context, "xf_ll_return"));   //返回上一级按钮
        returnButton = (Button) layout.findViewById(ResourceUtils.getIdId(context, "xf_btn_return"));   //返回上一层
        titleText = (TextView) layout.findViewById(ResourceUtils.getIdId(context, "xf_tv_title")); //标题
        accountInput = (EditText) layout.findViewById(ResourceUtils.getIdId(context, "xf_edt_account"));  //输入账号
        deleteAccountButton = (Button) layout.findViewById(ResourceUtils.getIdId(context, "xf_btn_delete_account")); //点击输入按钮，清空键出现
        deletePasswordButton = (Button) layout.findViewById(ResourceUtils.getIdId(context, "xf_btn_delete_password")); //输入密码-清空键
        selectAccountLayout = (RelativeLayout) layout.findViewById(ResourceUtils.getIdId(context, "xf_rl_select_account_two"));
        selectAccountButton = (Button) layout.findViewById(ResourceUtils.getIdId(context, "xf_btn_select_account_two"));  //点击切换账号--切换账号的界面切换
        passwordInput = (EditText) layout.findViewById(ResourceUtils.getIdId(context, "xf_edt_password")); // 输入密码
        loginButton = (Button) layout.findViewById(ResourceUtils.getIdId(context, "xf_btn_login")); //登录
        findAccountText = (TextView) layout.findViewById(ResourceUtils.getIdId(context, "xf_tv_find_account")); // 找回密码
        accountText = (TextView) layout.findViewById(ResourceUtils.getIdId(context, "xf_text_account"));
        lineView = layout.findViewById(ResourceUtils.getIdId(context, "xf_view_line"));   //横线
        // Starts empty; only loadAccounts fills it.
        accounts = new ArrayList<>(); //集合
        // 点击返回，根据loginType返回对应的界面
        returnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!XfUtlisApplication.isFastClick()) {
                    // The dialog is closed before the type is checked, so any value, including
                    // unknown ones, closes it; types "2" to "5" then also open LoginHomeDialog.
                    dialog.dismiss();
                    if (loginType.equals("1")) {
                        dialog.dismiss();   //登录dialog
                    } else if (loginType.equals("2") || loginType.equals("3") || loginType.equals("4") || loginType.equals("5")) {

                        dialog.dismiss();
                        new LoginHomeDialog(context).buildView().show(); //返回上级界面

                    }

                }
            }
        });
//点击按钮直接返回到之前的界面
        returnButton.setOnClickListener(new View.OnClickListener() {
            // Unlike the return area, this button acts only for types "1" to "5"; any other value
            // leaves the dialog open.
            @Override
            public void onClick(View v) {
                if (!XfUtlisApplication.isFastClick()) {
                    if (loginType.equals("1")) {
                        dialog.dismiss();   //只关闭当前界面
                    } else if (loginType.equals("2") || loginType.equals("3") || loginType.equals("4") || loginType.equals("5")) {

                        dialog.dismiss();//关闭当前对话框
                        new LoginHomeDialog(context).buildView().show(); //直接进入之前的界面  登录首页
                    }
                }
            }
        });
        // 清空账号
        deleteAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!XfUtlisApplication.isFastClick()) {

                    accountInput.setText("");

                }
            }
        });
        // 清空密码
        deletePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!XfUtlisApplication.isFastClick()) {
                    passwordInput.setText("");
                }
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            // Checks run in order: empty account, then empty password, then format, each ending
            // with its own prompt; both emptiness tests use trimmed text, so an input of only
            // spaces counts as empty.
            @Override
            public void onClick(View v) {
                if (!XfUtlisApplication.isFastClick()) {
                    // 进行登录操作
                    if ((loginType.equals("1")) || (loginType.equals("3")) || loginType.equals("4")) {
                        if (!TextUtils.isEmpty(accountInput.getText().toString().trim())) {
                            if (!TextUtils.isEmpty(passwordInput.getText().toString().trim())) {

                                // Email is tested first, on the untrimmed text, so input matching
                                // both rules goes to loginByEmail; the phone test uses the trimmed
                                // text.
                                if (SdkConfig.isEmail(accountInput.getText().toString())){
                                    loginByEmail();
                                }else if (SdkConfig.isPhoneNumber(accountInput.getText().toString().trim())) {
                                        loginByPhone();
                                } else {
                                    // The enter listener is empty, so the prompt only closes and
                                    // the form stays as typed.
                                    new WarmPromptDialog(context).buildView().setMessage("请输入正确的账号").setEnterListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {

                                        }
                                    }).show();
                                }

                            } else {
                                new WarmPromptDialog(context).buildView().setMessage("请输入密码").setEnterListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {

                                    }
                                }).show();
                            }

                        } else {
                            new WarmPromptDialog(context).buildView().setMessage("请输入账号").setEnterListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                }
                            }).show();

                        }
                    } else if (loginType.equals("2") || loginType.equals("5")) {
                        // Types "2" and "5" close this dialog before opening LoginDialog. Mode "4"
                        // with type "7" is used only when both selectedAccount and token are
                        // non-empty; a saved entry whose stored token is empty takes the mode "0",
                        // type "0" branch with the same values passed on.
                        dialog.dismiss();
                        //使用已选的账号登录
                        if (!selectedAccount.equals("") && !token.equals("")) {
                            new LoginDialog(context).build().setAccount(selectedAccount).setToken(token).setMode("4").setLoginType("7").show();
                        } else {
                            new LoginDialog(context).build().setAccount(selectedAccount).setToken(token).setMode("0").setLoginType("0").show();
                        }
                    }
                }
            }

        });
        findAccountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!XfUtlisApplication.isFastClick()) {


                    // Opens on top of this dialog without closing it.
                    new FindAccountDialog(context).build().setTitle("找回密码").setMode("2").show();

                }
            }
        });
        // 切换账号
        selectAccountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!XfUtlisApplication.isFastClick()) {
                    // The area and the button behave the same: only types "2" and "5" open the
                    // popup, and only once at least one account is in the list.
                    if (loginType.equals("2") || loginType.equals("5")) {
                        if (accounts.size() != 0) {

                            toggleAccountPopup();


                        }
                    }
                }
            }
        });
//点击切换账号
        selectAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!XfUtlisApplication.isFastClick()) {
                    if (loginType.equals("2") || loginType.equals("5")) {
                        if (accounts.size() != 0) {
                            toggleAccountPopup();

                        }
                    }
                }
            }
        });

        // 账号只允许输入可见的ASCII字符
        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button appears whenever the field holds any character, including one
                // afterTextChanged is about to delete.
                if (s.length() > 0) {
                    deleteAccountButton.setVisibility(View.VISIBLE);
                } else {
                    deleteAccountButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    String text = s.toString();
                    // Every character is tested, wherever it was typed or pasted. The first one
                    // found is deleted; deleting it from inside afterTextChanged fires this
                    // watcher again, so the rest are checked in turn.
                    char[] chars = text.toCharArray();
                    for (int i = 0; i < chars.length; i++) {
                        int code = chars[i];
                        // Allowed codes are 33 to 126. Example: typing "ab c" puts a space (code
                        // 32) at index 2, which is deleted to leave "abc"; a character such as "é"
                        // (code 233) is removed the same way. Any exception is swallowed and the
                        // text stays as it is.
                        if (code < 33 || code > 126) {
                            s.delete(i, i + 1);
                            break;
                        }
                    }

                } catch (Exception ex) {
                }
            }
        });

        // 密码只允许输入可见的ASCII字符
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same visibility rule as the account field, for the password clear button.
                if (s.length() > 0) {
                    deletePasswordButton.setVisibility(View.VISIBLE);
                } else {
                    deletePasswordButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    String text = s.toString();
                    // Same rule as the account field: every character is tested, one deleted per
                    // pass.
                    char[] chars = text.toCharArray();
                    for (int i = 0; i < chars.length; i++) {
                        int code = chars[i];
                        // Same range of 33 to 126 as the account field; a password containing a
                        // space or any non-ASCII character loses those characters as they are
                        // entered.
                        if (code < 33 || code > 126) {
                            s.delete(i, i + 1);
                            break;
                        }
                    }
                } catch (Exception ex) {
                }
            }
        });


        // 定义Dialog布局和参数
        dialog = new Dialog(context, ResourceUtils.getStyleId(context, "WarmPromptDialogStyle"));
        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(false);  //点击外部不取消

        // 调整dialog背景大小
        if (SdkConfig.debugMode) {
            // Example: on a 1080 x 1920 display the debug branch gives 648 x 1440 pixels and the
            // normal branch 972 x 768; the int cast drops fractions.
            loginContainer.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.6), (int) (display.getHeight() * 0.75)));  //根据当前的宽和高乘0.6和0.75
        } else {
            loginContainer.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.9), (int) (display.getHeight() * 0.4))); //根据当前的宽和高乘0.9和0.4
        }

        return this;
    }

    /**
     * Needs build() first, since titleText is found there.
     */
    public AccountLoginDialog setTitle(String title) {
        titleText.setText(title);
        return this;
    }


    //加载切换账号的数据   获取到当前这台手机上，登录了多少的账号密码
    public void loadAccounts(boolean refresh) {
        // Rebuilds the list from every preference key, splitting each on "|" (escaped because
        // split takes a regex). Example: key "alice|token" gives ["alice","token"], so an entry
        // with nickname "alice" is built from the values of "alice|token" and "alice|openId". Keys
        // such as "alice|openId" match neither branch, so each account is listed once, through its
        // "|token" key.
        accounts.clear(); //清空集合
        Map<String, ?> all = PreferenceUtils.getAll(context);

        for (Map.Entry<String, ?> stringEntry : all.entrySet()) {
            String[] accountContent = stringEntry.getKey().split("\\|");


            if (accountContent[1].equals("token")) { //以账号保存的token
                LoginBean loginBean = new LoginBean();
                loginBean.setNickname(accountContent[0]);
                // 查询token
                loginBean.setToken("" + PreferenceUtils.get(context, accountContent[0] + "|token", ""));
                // 查询openId
                loginBean.setOpenId("" + PreferenceUtils.get(context, accountContent[0] + "|openId", ""));
                accounts.add(loginBean);
            }


            // The single "token|kgame" key adds one entry whose nickname, token and openId come
            // from the three "|kgame" keys rather than from the key itself.
            if (accountContent[0].equals("token") && accountContent[1].equals("kgame")) {
                LoginBean loginBean = new LoginBean();
                // 查询昵称
                loginBean.setNickname("" + PreferenceUtils.get(context, "nickname" + "|kgame", ""));

                // 查询token
                loginBean.setToken("" + PreferenceUtils.get(context, "token" + "|kgame", ""));
                // 查询openId
                loginBean.setOpenId("" + PreferenceUtils.get(context, "openid" + "|kgame", ""));
                accounts.add(loginBean);

            }
        }

        // With refresh false the selection is left alone, which lets toggleAccountPopup reload the
        // list without changing the shown account; with true, only type "5" picks a new one.
        if (refresh) {
            if (loginType.equals("5")) {  //默认选中第一个账号
                // "First" means first in the iteration order of the map returned by getAll. This
                // reads index 0, so type "5" relies on at least one saved account.
                selectedAccount = accounts.get(0).getNickname();  //第一个成员对象名字
                token = accounts.get(0).getToken();
                accountText.setText(selectedAccount);
            }
        }
    }


    /**
     * Only stores the value; call it before setLoginType for "2" or "4", which copy it into the
     * views.
     */
    public AccountLoginDialog setSelectedAccount(String account) {
        this.selectedAccount = account;

        return this;
    }

//点击切换账号
    public void toggleAccountPopup() {


        if (accountPopup == null) {
            if (accountAdapter == null) {
                // 账号列表
                accountListView = new ListView(context);
                accountListView.setVerticalScrollBarEnabled(false);
                accountListView.setHorizontalScrollBarEnabled(false);
                accountListView.setSelector(ResourceUtils.getColorId(context, "translucent_background"));
                accountListView.setBackground(context.getResources().getDrawable(ResourceUtils.getDrawableId(context, "xf_shape_login_select_account")));

                // The width is taken once, from the line view's current width, so the popup lines
                // up under that line.
                accountPopup = new PopupWindow(accountListView, lineView.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
                accountPopup.setFocusable(true);
                // Reloads without changing the selection, so the adapter starts with the accounts
                // saved up to now.
                loadAccounts(false);
                accountAdapter = new LoginSwitchAdapter(context, accounts, new LoginSwitchAdapter.OnDeleteListener() {
                    // Removes the stored keys for the entry, then the list entry, then fixes the
                    // shown selection if needed.
                    @Override
                    public void onDelete(View v, final int position, final String account) {
                        // 删除position对应的已保存账号


                        if (accounts.get(position).getNickname().equals("" + PreferenceUtils.get(context, "nickname" + "|kgame", ""))) {

                            PreferenceUtils.remove(context, "nickname" + "|kgame");
                            PreferenceUtils.remove(context, "openid" + "|kgame");
                            PreferenceUtils.remove(context, "token" + "|kgame");
                        } else {
                            PreferenceUtils.remove(context, account + "|openId");
                            PreferenceUtils.remove(context, account + "|token");
                            PreferenceUtils.remove(context, account + "|nickname");

                        }

                        // Removing the account of the last login also clears the four "|xfyx" keys.
                        if (account.equals("" + PreferenceUtils.get(context, "nickname" + "|xfyx", ""))) {
                            PreferenceUtils.remove(context, "login" + "|xfyx");
                            PreferenceUtils.remove(context, "token" + "|xfyx");
                            PreferenceUtils.remove(context, "openId" + "|xfyx");
                            PreferenceUtils.remove(context, "nickname" + "|xfyx");
                        }


                        // 删除的是当前展示的账号时需要刷新已选账号
                        if (accounts.get(position).getNickname().equals(accountText.getText().toString())) {
                            needRefreshAccount = true;
                        }

                        accounts.remove(position);

                        // When the last account is gone, clearing the flag keeps the refresh step
                        // below from reading index 0 of an empty list; the replacement dialog is
                        // type "3", the typed-entry form.
                        if (accounts.size() == 0) {
                            needRefreshAccount = false;
                            dialog.dismiss();
                            new AccountLoginDialog(context).build().setTitle("登录示例游戏账号").setLoginType("3").show();
                        }

                        // 需要刷新已选的账号
                        if (needRefreshAccount) {
                            // The new selection is the entry now first in the list.
                            needRefreshAccount = false;
                            selectedAccount = accounts.get(0).getNickname();
                            token = accounts.get(0).getToken();
                            accountText.setText(selectedAccount);
                        }

                        accountAdapter.notifyDataSetChanged();
                    }
                });
                accountListView.setAdapter(accountAdapter);

                // 显示弹框

                accountPopup.showAsDropDown(lineView);
                popupShowing = true;

                accountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // 账号条目被点击时
                        selectedAccount = accounts.get(i).getNickname();
                        token = accounts.get(i).getToken();
                        accountText.setText(selectedAccount);
                        accountPopup.dismiss();
                        popupShowing = false;
                    }
                });
            }
        } else {
            // The popup itself tells whether it is open: back or an outside tap also closes it.
            if (accountPopup.isShowing()) {
                accountPopup.dismiss();
                popupShowing = false;

            } else {
                // Reloads before reopening so accounts saved since the last opening appear; the
                // selection is not changed.
                loadAccounts(false);
                accountAdapter.notifyDataSetChanged();
                popupShowing = true;
                accountPopup.showAsDropDown(lineView);
            }
        }
    }

    /**
     * Read only when setLoginType("4") prefills the password field.
     */
    public AccountLoginDialog setPassword(String password) {
        this.password = password;

        return this;
    }

    /**
     * Needs build() first; the dialog it shows is the static one, that is, the last one built.
     */
    public void show() {
        dialog.show();
    }

    /**
     * Paired with selectedAccount when the login button runs for types "2" and "5".
     */
    public AccountLoginDialog setToken(String token) {
        this.token = token;

        return this;
    }

    public AccountLoginDialog setLoginType(String loginType) {
        // Only makes the view for the type visible and never hides the other. It reads
        // selectedAccount for "2" and "4" and password for "4", so those setters must run first.
        // For "2" the shown account comes from selectedAccount and loadAccounts(true) fills the
        // list without changing it; for "5" the first loaded account is chosen.
        this.loginType = loginType;

        if (this.loginType.equals("1") || this.loginType.equals("3")) {
            findAccountText.setVisibility(View.VISIBLE);
            loginOneView.setVisibility(View.VISIBLE);
        } else if (this.loginType.equals("2")) {
            loginTwoView.setVisibility(View.VISIBLE);
            accountText.setText(selectedAccount);
            // 加载所有账号
            loadAccounts(true);
        } else if (this.loginType.equals("4")) {
            findAccountText.setVisibility(View.VISIBLE);
            loginOneView.setVisibility(View.VISIBLE);

            accountInput.setText(selectedAccount);
            passwordInput.setText(password);

        }else if (this.loginType.equals("5")) {
            loginTwoView.setVisibility(View.VISIBLE);
            // 加载所有账号
            loadAccounts(true);
        }

        // For every type except "1", the first back-key event (repeat count 0) is consumed so back
        // does nothing; events with a repeat count above 0 return false and get default handling.
        // Type "1" keeps the dialog's default back behaviour.
        if (!this.loginType.equals("1")) {
            // 拦截返回键
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }
        return this;
    }

    // 根据手机号登录
    public void loginByPhone() {
        // 设置请求头
        Map<String, String> headers = new HashMap<>();   //设置头
        // Posts the trimmed phone and password plus device, app and package ids to phoneLoginUrl
        // with an appKey header; called only from the login button after its checks pass.
        headers.put("appKey", SdkConfig.appKey);

        // 参数
        Map<String, String> map = new HashMap<>();

        map.put("phone", accountInput.getText().toString().trim());  //手机号
        map.put("password", passwordInput.getText().toString().trim());

        map.put("deviceId", SdkConfig.getDeviceId(context));
        map.put("appId", SdkConfig.appId);
        map.put("packageId", SdkConfig.packageId);



        final RequestQueue requestQueue = FastJsonRequest.getRequestQueue(context);  //设置请求
        FastJsonRequest<LoginBean> request = new FastJsonRequest<>(
                SdkConfig.phoneLoginUrl,
                LoginBean.class,
                new Response.Listener<LoginBean>() {
                    @Override
                    public void onResponse(LoginBean loginBean) {


                        // Only errorcode "0" counts as success; the account name is read from the
                        // input field again here, when the response arrives.
                        if (loginBean.getErrorcode().equals("0")) {
                            // 把登录结果发送给SDK的handler
                            Message msg = XFLoginSdk.handler.obtainMessage();
                            Bundle data = new Bundle();
                            data.putString("openId" + "|user", loginBean.getOpenId());
                            data.putString("token" + "|user", loginBean.getToken());
                            data.putString("nickname" + "|user", accountInput.getText().toString().trim());

                            msg.setData(data);
                            // What 3 marks a successful login; the bundle keys carry the "|user"
                            // suffix.
                            msg.what = 3;
                            XFLoginSdk.handler.sendMessage(msg);



                            // The "name|token" key written here is the one loadAccounts turns into
                            // a saved-account entry, so this account appears in the popup later.
                            PreferenceUtils.put(context, accountInput.getText().toString().trim() + "|openId", loginBean.getOpenId());
                            PreferenceUtils.put(context, accountInput.getText().toString().trim() + "|token", loginBean.getToken());
                            PreferenceUtils.put(context, accountInput.getText().toString().trim() + "|nickname", accountInput.getText().toString().trim());

                            new LoginDialog(context).build().setAccount(accountInput.getText().toString().trim()).setToken(loginBean.getToken()).setMode("4").setLoginType("7").show();


                            // Type "3" does not call LoginHomeDialog.dismiss(); types "1" and "4"
                            // close it after LoginDialog is opened.
                            if (!loginType.equals("3")) {
                                LoginHomeDialog.dismiss();
                            }

                            dialog.dismiss();

                        } else {
                            // Any other errorcode shows the server's message, and this dialog
                            // stays open for another try.
                            new WarmPromptDialog(context).buildView().setMessage(loginBean.getMsg()).setEnterListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Any Volley error, including a timeout, sends what 2 with an empty bundle
                        // and leaves this dialog open.
                        Message msg = XFLoginSdk.handler.obtainMessage();
                        msg.setData(new Bundle());
                        msg.what = 2;
                        XFLoginSdk.handler.sendMessage(msg);
                    }
                },
                map,
                headers
        );

        // Volley's DefaultRetryPolicy: the first attempt waits up to 500000 ms, one retry is
        // allowed, and a backoff multiplier of 1.0 doubles the timeout, so the retry waits up to
        // 1000000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(500000, 1, 1.0f));
        requestQueue.add(request);

    }

    // 根据邮箱登录
    public void loginByEmail() {
        // 设置请求头
        Map<String, String> headers = new HashMap<>();   //设置头
        // Same flow as loginByPhone except that it sends an "email" field to emailLoginUrl;
        // success and failure handling are identical, so a change to one usually belongs in both.
        headers.put("appKey", SdkConfig.appKey);

        // 参数
        Map<String, String> map = new HashMap<>();

        map.put("email", accountInput.getText().toString().trim());
        map.put("password", passwordInput.getText().toString().trim()); //点击登录按钮--拿到对应的密码

        map.put("deviceId", SdkConfig.getDeviceId(context));
        map.put("appId", SdkConfig.appId);
        map.put("packageId", SdkConfig.packageId);

        final RequestQueue requestQueue = FastJsonRequest.getRequestQueue(context);
        FastJsonRequest<LoginBean> request = new FastJsonRequest<>(
                SdkConfig.emailLoginUrl,
                LoginBean.class,
                new Response.Listener<LoginBean>() {
                    @Override
                    public void onResponse(LoginBean loginBean) {
                        // Success stores the same keys under the typed account, so email and phone
                        // accounts share one saved-account list.
                        if (loginBean.getErrorcode().equals("0")) {
                            // 把登录结果发送给SDK的handler
                            Message msg = XFLoginSdk.handler.obtainMessage();
                            Bundle data = new Bundle();
                            data.putString("openId" + "|user", loginBean.getOpenId());
                            data.putString("token" + "|user", loginBean.getToken());
                            data.putString("nickname" + "|user", accountInput.getText().toString().trim());

                            msg.setData(data);
                            msg.what = 3;
                            XFLoginSdk.handler.sendMessage(msg);



                            PreferenceUtils.put(context, accountInput.getText().toString().trim() + "|openId", loginBean.getOpenId());
                            PreferenceUtils.put(context, accountInput.getText().toString().trim() + "|token", loginBean.getToken());
                            PreferenceUtils.put(context, accountInput.getText().toString().trim() + "|nickname", accountInput.getText().toString().trim());

                            new LoginDialog(context).build().setAccount(accountInput.getText().toString().trim()).setToken(loginBean.getToken()).setMode("4").setLoginType("7").show();


                            if (!loginType.equals("3")) {
                                LoginHomeDialog.dismiss();
                            }

                            dialog.dismiss();
                        } else {
                            new WarmPromptDialog(context).buildView().setMessage(loginBean.getMsg()).setEnterListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Message msg = XFLoginSdk.handler.obtainMessage();
                        msg.setData(new Bundle());
                        msg.what = 2;
                        XFLoginSdk.handler.sendMessage(msg);
                    }
                },
                map,
                headers
        );

        // Same timeout and retry values as loginByPhone.
        request.setRetryPolicy(new DefaultRetryPolicy(500000, 1, 1.0f));
        requestQueue.add(request);
    }
}
