/*
 * Shows a web page whose address comes from the content_url extra, in a WebView with JavaScript,
 * DOM storage and caching enabled. The activity registers itself with the page as
 * "nativeListener", so page script can open the native goods detail screen through goodsDetail.
 * Every link the page follows goes through CommonUtil.loadUrl. The back key steps back through the
 * WebView's history before it lets the activity close.
 */
package com.quaneno.three.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.quaneno.three.R;
import com.quaneno.three.util.CommonUtil;
import com.quaneno.three.util.NetWorkKit;

public class CommonWebActivity extends BaseActivity {

    @ViewInject(R.id.yi_webview_content)
    WebView webview_content;
    /**
     * Replaced in initParams; getStringExtra returns null when the extra is absent.
     */
    private String content_url = "";
    private WebSettings settings;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_webview;
    }

    @Override
    protected void initParams() {
        content_url = getIntent().getStringExtra("content_url");
        initWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        settings = webview_content.getSettings();
        settings.setJavaScriptEnabled(true);
        // 根据网络状态设置缓存模式
        if (NetWorkKit.isNetworkAvailable(this) == 0) {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        } else {
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        }
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        // 应用缓存
        settings.setAppCacheEnabled(true);
        // Page script can call only the methods here marked @JavascriptInterface.
        webview_content.addJavascriptInterface(this, "nativeListener");

        // 这个类是一个事件监听类，主要用来辅助WebView处理各种通知、请求事件
        webview_content.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                CommonUtil.loadUrl(view, url);
                // Returning true tells the WebView the URL has been handled, so it does not load
                // it a second time itself.
                return true;
            }
        });

        webview_content.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down event is handled, so one press does not go back twice.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (webview_content.canGoBack()) {
                        webview_content.goBack();//返回上个页面
                        return true;
                    }
                }
                // Returning false passes the key on, so the activity's own back handling closes
                // the screen.
                return false;
            }
        });
        // Loaded last so the first request already uses the settings, client and key listener
        // above.
        webview_content.loadUrl(content_url);
    }

    public static Intent newIntent(Context context, String content_url) {
        Intent intent = new Intent(context, CommonWebActivity.class);
        intent.putExtra("content_url", content_url);
        return intent;
    }

    @JavascriptInterface
    public void test(String id, String t) {
    }

    @JavascriptInterface
    public void goodsDetail(String goodsId, String product_id) {
        Intent intent = GoodsDetailActivity.newIntent(this, goodsId, product_id);
        startActivity(intent);
    }
}
