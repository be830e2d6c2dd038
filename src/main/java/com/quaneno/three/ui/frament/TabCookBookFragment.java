/*
 * Shows an article list page in a WebView set up like the other web tabs, with this fragment
 * bridged to the page as "nativeListener". The page calls articleDetail with an article id to open
 * FoodDetailActivity. Link clicks go to CommonUtil.loadUrl, and the back key steps through the
 * page history first. Setup writes 2 into the shared tab index.
 */
package com.quaneno.three.ui.frament;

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
import com.quaneno.three.ui.activity.FoodDetailActivity;
import com.quaneno.three.ui.activity.PayActivity;
import com.quaneno.three.util.CommonUtil;
import com.quaneno.three.util.NetWorkKit;

public class TabCookBookFragment extends BaseFragment {
	@ViewInject(R.id.yi_tab_food_content)
	WebView tab_food_content;

	private WebSettings settings;

	@Override
	protected int getLayoutId() {
		return R.layout.layout_tab_cookbook;
	}

	@Override
	protected void initParams() {
		LocalApplication.getInstance().index=2;
		initWebView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		settings = tab_food_content.getSettings();
		settings.setJavaScriptEnabled(true);

		// Cache-first when NetWorkKit reports 0; normal caching otherwise.
		if (NetWorkKit.isNetworkAvailable(context) == 0) {
			settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		} else {
			settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		}
		settings.setDatabaseEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setAppCacheEnabled(true);
		// Added before the load at the end of this method so the page can reach it.
		tab_food_content.addJavascriptInterface(this, "nativeListener");
		tab_food_content.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				CommonUtil.loadUrl(view, url);
				return true;
			}
		});

		// Back is consumed only on key-down and only while the page has history; otherwise false
		// passes it on to the activity.
		tab_food_content.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if ((keyCode == KeyEvent.KEYCODE_BACK)
							&& tab_food_content.canGoBack()) {
						tab_food_content.goBack();
						return true;
					}
				}
				return false;
			}
		});

		// Article list with id 3, flagged with is_app=1.
		tab_food_content.loadUrl("http://www.shop.example/index.php"
				+ "?m=article&c=index&a=lists&id=3"+"&is_app=1");
	}

	/**
	 * Builds an Intent for PayActivity with the given keys string stored under the extra "keys".
	 */
	public static Intent newIntent(Context context, String keys) {
		Intent intent = new Intent(context, PayActivity.class);
		intent.putExtra("keys", keys);
		return intent;
	}

	@JavascriptInterface
	public void test(String id, String t) {
	}

	/**
	 * Receives the article id from the page and passes it to FoodDetailActivity unchanged.
	 */
	@JavascriptInterface
	public void articleDetail(String id) {
		Intent intent = FoodDetailActivity.newIntent(context, id);
		startActivity(intent);
	}
}
