/*
 * Hosts a web checkout page for the keys passed in the intent, with JavaScript enabled and this
 * activity exposed to the page as nativeListener. initParams reads keys, and initWebView sets up
 * caching, link handling and Back, then loads the page with login_key and a base64 form of the
 * username. The page's goback call stores a status in type, which the Back key handler reads.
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
import com.quaneno.three.app.LocalApplication;
import com.quaneno.three.util.CommonUtil;
import com.quaneno.three.util.NetWorkKit;

/**
 * 说明 支付流程
 */
public class PayActivity extends BaseActivity {

	@ViewInject(R.id.yi_pay_content)
	WebView pay_content;
	private WebSettings settings;
	/**
	 * Sent unchanged as the keys query parameter of the checkout page.
	 */
	private String keys = "";
	// 网页通过goback传回的状态，为1时按返回键直接关闭页面
	private int type = -1;

	@Override
	protected void initParams() {
		keys = getIntent().getStringExtra("keys");
		initWebView();
	}

	
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	private void initWebView() {
		settings = pay_content.getSettings();
		settings.setJavaScriptEnabled(true);
		// When NetWorkKit reports 0, pages come only from the WebView cache; otherwise the default
		// cache policy applies.
		if (NetWorkKit.isNetworkAvailable(this) == 0) {
			settings.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
		} else {
			settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		}
		// 支持数据库
		settings.setDatabaseEnabled(true);
		// 开启 DOM storage API 功能
		settings.setDomStorageEnabled(true);
		// 开启 Application Caches 功能
		settings.setAppCacheEnabled(true);

		// 配置JS交互，在JS中通过window.nativeListener调用
		pay_content.addJavascriptInterface(this, "nativeListener");
		pay_content.setWebViewClient(new WebViewClient() {
			// Each link the page follows goes to CommonUtil.loadUrl and is reported as handled, so
			// navigation stays in this WebView.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				CommonUtil.loadUrl(view, url);
				return true;
			}
		});
		// 点击back键回退
		pay_content.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Back is consumed only while the WebView has history; otherwise false lets the
				// activity handle Back and close. Once the page has reported type 1, Back closes
				// the activity instead of stepping back.
				boolean ret = false;
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (pay_content.canGoBack()) {
							if (type == 1) {
								finish();
							} else {
								pay_content.goBack();
							}
							ret = true;
						}
					}
				}
				return ret;
			}
		});

		pay_content.loadUrl("http://www.shop.example/index.php?m=goods&c=order&a=index&is_app=1&keys=" + keys
				+ "&login_key=" + LocalApplication.getInstance().login_key + "&username="
				+ CommonUtil.base64(LocalApplication.getInstance().username));
	}

	/**
	 * initParams reads the keys back under this same extra name.
	 */
	public static Intent newIntent(Context context, String keys) {
		Intent intent = new Intent(context, PayActivity.class);
		intent.putExtra("keys", keys);
		return intent;
	}

	/** 对应js中的window.nativeListener.test(); */
	@JavascriptInterface
	public void test(String x, String y) {
	}

	/** 网页传回的状态，保存后供返回键判断 */
	@JavascriptInterface
	public void goback(String res) {
		// A non-numeric string from the page makes Integer.parseInt throw NumberFormatException.
		type = Integer.parseInt(res);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.layout_pay;
	}

}
