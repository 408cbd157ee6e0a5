/*
 * Builds its children in code: a close button above a WebView that takes the remaining height by
 * weight. The button stays GONE until showTitleBar is called. The host calls initModule before
 * loadUrl, then forwards pause, resume, back navigation and destory to the WebView.
 */
package cn.jpush.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.jpush.android.data.c;

/**
 * 全屏网页消息的视图：顶部一个（默认隐藏的）标题栏，其关闭按钮回到应用，下面是 WebView。
 */
public class FullScreenView extends LinearLayout {
    private final Button titleBar;
    private final WebView webView;

    public FullScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleBar = new Button(context);
        titleBar.setText("关闭");
        titleBar.setVisibility(View.GONE);
        titleBar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a PushActivity context gets finishAndReturnToApp; with any other context
                // the tap does nothing.
                if (getContext() instanceof PushActivity) {
                    ((PushActivity) getContext()).finishAndReturnToApp();
                }
            }
        });
        addView(titleBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        webView = new WebView(context);
        // Height 0 with weight 1 makes the WebView fill whatever the title bar leaves.
        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
    }

    /** 链接在本视图内打开 */
    public void initModule(Context context, c message) {
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient makes links load inside this WebView instead of opening another
        // app.
        webView.setWebViewClient(new WebViewClient());
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void showTitleBar() {
        titleBar.setVisibility(View.VISIBLE);
    }

    public boolean webviewCanGoBack() {
        return webView.canGoBack();
    }

    public void webviewGoBack() {
        webView.goBack();
    }

    public void destory() {
        // The WebView is detached from the layout before destroy is called on it.
        removeView(webView);
        webView.destroy();
    }

    public void pause() {
        webView.onPause();
    }

    public void resume() {
        webView.onResume();
    }
}
