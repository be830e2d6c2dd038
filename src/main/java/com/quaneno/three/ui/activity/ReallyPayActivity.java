/*
 * Opens the web detail-and-payment page for one order number, given through newIntent, in a
 * WebView that runs JavaScript and exposes this activity as nativeListener. Setup matches
 * PayActivity: cache mode follows network availability, links load in place, and Back steps
 * through WebView history. Here goback only prints what the page sends, so Back steps back
 * whenever history exists.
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
 * 说明 真正支付流程
 */
public class ReallyPayActivity extends BaseActivity {

	@ViewInject(R.id.yi_pay_content)
	WebView pay_content;
	private WebSettings settings;
	private String order_sn = "";

	@Override
	protected void initParams() {
		// Set by newIntent under order_sn; OrderListActivity opens this screen when its handler
		// gets the pay message.
		order_sn = getIntent().getStringExtra("order_sn");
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
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links go to CommonUtil.loadUrl and are reported as handled, so they open inside
				// this WebView.
				CommonUtil.loadUrl(view, url);
				return true;
			}
		});
		// 点击back键回退
		pay_content.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Back is consumed only while history exists; with none, it falls through to the
				// activity, which closes.
				boolean ret = false;
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (pay_content.canGoBack()) {
							pay_content.goBack();
							ret = true;
						}
					}
				}
				return ret;
			}
		});

		// The order number, login key and base64-encoded username travel as query parameters.
		pay_content.loadUrl("http://www.shop.example/index.php?m=goods&c=order&a=detail&is_app=1&order_sn="
				+ order_sn + "&login_key=" + LocalApplication.getInstance().login_key + "&username="
				+ CommonUtil.base64(LocalApplication.getInstance().username));
	}

	public static Intent newIntent(Context context, String order_sn) {
		Intent intent = new Intent(context, ReallyPayActivity.class);
		intent.putExtra("order_sn", order_sn);
		return intent;
	}

	/** 对应js中的window.nativeListener.test(); */
	@JavascriptInterface
	public void test(String x, String y) {
	}

	/** 打印网页传回的参数 */
	@JavascriptInterface
	public void goback(String res) {
		System.out.println("----------> " + res);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.layout_pay;
	}

}
