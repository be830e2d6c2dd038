/*
 * Hosts the category page in a WebView with JavaScript on, exposing this fragment to the page as
 * "nativeListener", so that a category tap in the page calls goodsList and opens
 * GoodsListActivity. Link clicks are handed to CommonUtil.loadUrl, and the back key walks back
 * through the page history before the activity handles it.
 */
package com.quaneno.three.ui.frament;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.quaneno.three.R;
import com.quaneno.three.app.LocalApplication;
import com.quaneno.three.ui.activity.GoodsListActivity;
import com.quaneno.three.util.CommonUtil;
import com.quaneno.three.util.NetWorkKit;

/**
 * 首页分类
 * 
 */
public class TabClassifyFragment extends BaseFragment {
	@ViewInject(R.id.yi_tab_classify_content)
	WebView tab_classify_content;

	private WebSettings settings;

	private String contentUrl;

	@Override
	protected int getLayoutId() {
		return R.layout.layout_tab_classify;
	}

	@Override
	protected void initParams() {
		LocalApplication.getInstance().index=1;
		initWebView();
	}

	/**
	 * 初始化webview
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		// The category page address carries is_app=1.
		contentUrl = "http://www.shop.example/index.php?m=goods&c=index&a=category"+"&is_app=1";
		settings = tab_classify_content.getSettings();
		settings.setJavaScriptEnabled(true);
		// Registered before loadUrl so the object is present when the page loads.
		tab_classify_content.addJavascriptInterface(this, "nativeListener");

		// When NetWorkKit reports 0, cached pages are served first with the network as fallback;
		// otherwise normal cache rules apply.
		if (NetWorkKit.isNetworkAvailable(context) == 0) {
			settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		} else {
			settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		}
		settings.setDatabaseEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setAppCacheEnabled(true);

		tab_classify_content.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				CommonUtil.loadUrl(view, url);
				return true;
			}
		});

		// 改写物理按键――返回的逻辑
		tab_classify_content.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only key-down is handled: back is consumed while history exists, otherwise false
				// lets the activity handle it.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if ((keyCode == KeyEvent.KEYCODE_BACK)
							&& tab_classify_content.canGoBack()) {
						tab_classify_content.goBack();
						return true;
					}
				}
				return false;
			}
		});

		tab_classify_content.loadUrl(contentUrl);
	}

	/**
	 * Called from page JavaScript with the category id and name, which go to GoodsListActivity
	 * unchanged.
	 */
	@JavascriptInterface
	public void goodsList(String id, String category_name) {
		Intent intent = GoodsListActivity.newIntent(context,id,category_name); 
		startActivity(intent);
	}

	@JavascriptInterface
	public void test(String id) {
	}
}
