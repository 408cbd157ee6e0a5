package com.xf.h5pay.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.xf.h5pay.PayManager;
import com.xf.h5pay.PayOrder;
import com.xf.h5pay.SdkConfig;
import com.xf.h5pay.XFPaySdk;
import com.xf.h5pay.bean.PayBean;
import com.xf.h5pay.storage.CryptoUtil;
import com.xf.h5pay.storage.ResourceUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PayDialog {

    private PayOrder order;
    private Context context;
    private Display display;
    // 待处理的订单id
    private String pendingOrderId = "";
    // 微信支付地址前缀
    private String weixinUrl = "";
    /**
     * Read once when the dialog is constructed; fetch also uses it as a prefix to tag a response
     * as message 2.
     */
    private String orderQueryUrl = SdkConfig.orderQueryUrl;
    // 接口地址
    private String baseUrl = SdkConfig.payBaseUrl;
    // 拼接字符串
    private StringBuffer urlParams = new StringBuffer();
    private Dialog dialog;
    private WebView webView;
    private Handler handler;

    /**
     * Keeps the context for inflating, toasts, package checks and starting activities; the default
     * display is kept so build can size the WebView to the whole screen.
     */
    public PayDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    /**
     * The no-argument Handler created here binds to the calling thread's Looper, so build must run
     * on a thread that has one, normally the main thread; it returns this so show can be chained.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public PayDialog build() {
        order = PayManager.getInstance().getCurrentOrder();
        View view = LayoutInflater.from(context).inflate(
                ResourceUtil.getLayoutId(context, "xf_view_dialog_h5_pay"), null);
        webView = (WebView) view.findViewById(ResourceUtil.getViewId(context, "xf_web"));
        WebSettings webSettings = webView.getSettings();
        // 启用JavaScript
        webSettings.setJavaScriptEnabled(true);
        // 设置编码格式
        webSettings.setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

            }
        });
        // 处理异步请求返回的数据
        handler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                // All three message kinds carry the response body under the key "url".
                String response = msg.getData().getString("url");
                if (msg.what == 1) {
                    // 获取支付地址
                    weixinUrl = JSON.parseObject(response, PayBean.class).getWeixin();
                } else if (msg.what == 2) {
                    // 订单查询结果，通知调用者充值结果
                    if (response.equals("0")) {
                        // The status service answers "0" for cancelled and "1" for paid; any other
                        // text, including the empty string that fetch sends when the query fails,
                        // falls through to PAY_FAILED.
                        PayManager.getInstance().onPayResult(context, XFPaySdk.PAY_CANCEL);
                    } else if (response.equals("1")) {
                        PayManager.getInstance().onPayResult(context, XFPaySdk.PAY_SUCCESS);
                    } else {
                        // 查询失败或结果未知时也通知调用者
                        PayManager.getInstance().onPayResult(context, XFPaySdk.PAY_FAILED);
                    }
                } else if (msg.what == 3) {
                    Intent intent = new Intent();
                    String weixinPayUrl = "";
                    String[] bodys = response.split("\"");
                    for (String body : bodys) {
                        if (body.startsWith("weixin://wap/pay?")) {
                            weixinPayUrl = body;
                        }
                    }
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(weixinPayUrl));
                    context.startActivity(intent);
                }
            }

            ;
        };
        // 异步获取支付地址
        new Thread(new Runnable() {
            // Runs off the UI thread because fetch blocks on the network; its reply arrives as
            // message 1.
            public void run() {
                // 第一步：获取支付地址
                fetch(baseUrl + "/appp/config/payurls");
            }
        }).start();
        /**
         * 重写url加载事件
         */
        webView.setWebViewClient(new WebViewClient() {
            // 拦截url加载，处理支付回调与微信支付链接，其余链接在此webview中打开
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                if (url.split("://")[0].equals("xfgamepay")
                        && url.split("://")[1].equals("close")) {
                    // Only the first closing path queries the order status; the dialog is
                    // dismissed here whether or not the query was started.
                    if (order.getOrderId().equals(pendingOrderId)) {
                        pendingOrderId = "";
                        new Thread(new Runnable() {
                            public void run() {
                                // 关闭的时候重新查询订单结果
                                fetch(orderQueryUrl + "?appId=" + SdkConfig.appId + "&orderId="
                                        + order.getOrderId());
                            }
                        }).start();
                        dialog.dismiss();
                    }
                    dialog.dismiss();
                } else if (url.split("://")[0].equals("xfgamepay")
                        && url.split("://")[1].equals("cancel")) {
                    if (order.getOrderId().equals(pendingOrderId)) {
                        pendingOrderId = "";
                        new Thread(new Runnable() {
                            public void run() {
                                // 取消的重新查询订单结果
                                fetch(orderQueryUrl + "?appId=" + SdkConfig.appId + "&orderId="
                                        + order.getOrderId());
                            }
                        }).start();
                        dialog.dismiss();
                    }
                    dialog.dismiss();
                } else if (url.split("://")[0].equals("xfgamepay")
                        && url.split("://")[1].equals("payresult/1")) {

                    // Unlike close and cancel, a success callback dismisses only while the order
                    // is still pending; otherwise the dialog stays open.
                    if (order.getOrderId().equals(pendingOrderId)) {
                        pendingOrderId = "";
                        new Thread(new Runnable() {
                            public void run() {
                                // 支付成功的重新查询订单结果
                                fetch(orderQueryUrl + "?appId=" + SdkConfig.appId + "&orderId="
                                        + order.getOrderId());
                            }
                        }).start();
                        dialog.dismiss();
                    }
                } else if (url.startsWith(weixinUrl)) {
                    // Returning true keeps the WebView from loading a page that cannot be
                    // completed without the app.
                    if (!isWeixinInstalled()) {
                        Toast.makeText(context, "手机没有安装微信，请先安装微信", Toast.LENGTH_SHORT).show();
                        return true;
                    } else {
                        // The fetched page does not match the config url or orderQueryUrl, so
                        // fetch posts it as message 3 and the handler extracts the weixin link
                        // from it.
                        new Thread(new Runnable() {
                            public void run() {
                                // 请求微信支付页面，从中取出微信支付链接
                                fetch(url);
                            }
                        }).start();
                    }

                } else if (url.startsWith("weixin://wap/pay?")) {
                    if (!isWeixinInstalled()) {
                        Toast.makeText(context, "手机没有安装微信，请先安装微信", Toast.LENGTH_SHORT).show();
                        return true;
                    } else {
                        // A direct weixin link is handed to the system with ACTION_VIEW instead of
                        // being loaded in the WebView.
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        context.startActivity(intent);
                    }
                } else {
                    // Loading the url here and returning true keeps all other navigation inside
                    // this WebView.
                    view.loadUrl(url);
                }
                return true;
            }
        });
        // 拼接支付界面的参数
        urlParams.append("/appp?title=" + Uri.encode(order.getAppName()));
        urlParams.append("&desc=" + Uri.encode(order.getGoods()));
        urlParams.append("&price=" + order.getAmount());
        urlParams.append("&backurl=" + "xfgamepay");
        urlParams.append("&payway=" + "2");
        urlParams.append("&appid=" + SdkConfig.appId);
        urlParams.append("&packageid=" + SdkConfig.packageId);
        urlParams.append("&deviceid=" + SdkConfig.getDeviceIdentifier(context));
        urlParams.append("&body=" + Uri.encode(order.getExtern()));
        urlParams.append("&orderid=" + order.getOrderId());
        // The literal prefix and the package name are joined with no separator.
        urlParams.append("&mch_app_id=" + "com.example.xfpay"
                + CryptoUtil.getPackageName(context));
        urlParams.append("&version=1");
        urlParams.append("&android=1");
        webView.loadUrl(baseUrl + urlParams.toString());
        // Set only after the page load has been requested; from here on, the first closing path
        // will query this order's status.
        pendingOrderId = order.getOrderId();
        // 创建支付对话框
        dialog = new Dialog(context, ResourceUtil.getStyleId(context, "WarmPromptDialogStyle"));
        dialog.setContentView(view);
        // With outside touches ignored, only the page callbacks or the back key close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        webView.setLayoutParams(new FrameLayout.LayoutParams(display.getWidth(), display.getHeight()));
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the first release of the back key counts, so a held or repeated key starts
                // at most one query.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 &&
                        event.getAction() == KeyEvent.ACTION_UP) {
                    if (order.getOrderId().equals(pendingOrderId)) {
                        pendingOrderId = "";
                        new Thread(new Runnable() {
                            public void run() {
                                // 返回键关闭时重新查询订单结果
                                fetch(orderQueryUrl + "?appId=" + SdkConfig.appId + "&orderId="
                                        + order.getOrderId());
                            }
                        }).start();
                        dialog.dismiss();
                    }
                }
                // Returning false leaves the key event unconsumed, so the Dialog's own back
                // handling still runs.
                return false;
            }
        });
        return this;
    }

    /**
     * http请求
     *
     * @param url 请求地址
     * @return 响应内容，请求失败时为null
     */
    public String fetch(String url) {
        // Does blocking network I/O, so every caller in this class runs it on a new thread.
        // Besides returning the body, it posts it to the handler, which does the UI work.
        HttpURLConnection connection = null;
        BufferedReader in = null;
        StringBuffer sb = new StringBuffer();
        Map<String, String> headers = new HashMap<String, String>();
        // The Referer is sent through the header map loop below, along with any other entries put
        // in the map.
        headers.put("Referer", "http://www.gamepay.example");
        String result = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Charset", "UTF-8");
            // 设置请求属性
            if (headers != null) {
                Set<String> keys = headers.keySet();
                for (String key : keys) {
                    connection.setRequestProperty(key, headers.get(key));
                }
            }
            // 读取URL的响应
            in = new BufferedReader(new InputStreamReader(
                    connection.getInputStream()));
            String line = null;
            while ((line = in.readLine()) != null) {
                // Lines are joined without line breaks, so message 3 parsing sees the whole page
                // as one string.
                sb.append(line);
            }
            in.close();
            result = sb.toString();
            Message msg = new Message();
            Bundle data = new Bundle();
            // The message kind is chosen by url: an exact match with the config address gives 1, a
            // prefix of orderQueryUrl gives 2, and any other url gives 3.
            if (url.equals(baseUrl + "/appp/config/payurls")) {
                data.putString("url", result);
                msg.what = 1;
            } else if (url.startsWith(orderQueryUrl)) {
                data.putString("url", result);
                msg.what = 2;
            } else {
                data.putString("url", result);
                msg.what = 3;
            }
            msg.setData(data);
            handler.sendMessage(msg);
        } catch (MalformedURLException e) {
            result = null;
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            result = null;
            e.printStackTrace();
        } catch (IOException e) {
            result = null;
            e.printStackTrace();
            // Only a failed status query is reported; a failed config or weixin-page request posts
            // nothing, and the method just returns null.
            if (url.startsWith(orderQueryUrl)) {
                // 订单查询失败时以空结果通知，调用者收到支付失败
                Message msg = handler.obtainMessage(2);
                msg.getData().putString("url", "");
                handler.sendMessage(msg);
            }
        } finally {
            if (connection != null) {
                // Runs on success and on every caught failure, so the connection is released
                // either way.
                connection.disconnect();
            }
        }
        return result;
    }

    /**
     * 对话框显示
     */
    public void show() {
        // The dialog exists only after build, so build must run first.
        dialog.show();
    }

    /**
     * 检测微信是否被安装
     *
     * @return 已安装微信时为true
     */
    public boolean isWeixinInstalled() {
        // Scans every installed package for an exact package-name match; a null list is treated as
        // not installed.
        PackageManager manager = context.getPackageManager();
        List<PackageInfo> pkgList = manager.getInstalledPackages(0);
        if (null != pkgList) {
            for (int i = 0; i < pkgList.size(); i++) {
                if (pkgList.get(i).packageName.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }
}
