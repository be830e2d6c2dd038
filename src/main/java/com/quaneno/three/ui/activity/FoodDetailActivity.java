/*
 * Shows one article in a WebView, with the id taken from the launching intent and appended to the
 * detail page address. The cache mode depends on network state at setup, link clicks go through
 * CommonUtil.loadUrl, and the back key first walks back through the WebView's history before it
 * can close the activity.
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

public class FoodDetailActivity extends BaseActivity{
	//文章详情
	private WebSettings settings;
	private String id;
	
	@ViewInject(R.id.yi_food_detail_content)
	WebView food_detail_content;
	
	@Override
	protected int getLayoutId() {
		return R.layout.layout_food_detail;
	}

	@Override
	protected void initParams() {
		id = getIntent().getStringExtra("id");
		initWebView();
	}

	
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		settings = food_detail_content.getSettings();
		settings.setJavaScriptEnabled(true);
		// When NetWorkKit reports 0 (no network), pages come from cache and fall back to the
		// network only on a miss; otherwise the default mode is used.
		if(NetWorkKit.isNetworkAvailable(this)==0){//无网络
			settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}else{
			settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		}
		settings.setDatabaseEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setAppCacheEnabled(true);
		//与js交互
		food_detail_content.addJavascriptInterface(this, "nativeListener");
		food_detail_content.setWebViewClient(new WebViewClient(){

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				CommonUtil.loadUrl(view, url);
				// Returning true means the WebView doesn't load the link itself; loading is left
				// to CommonUtil.loadUrl.
				return true;
			}
			
		});
		//再webView内处理返回键
		food_detail_content.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(event.getAction() == KeyEvent.ACTION_DOWN){
					if(keyCode == KeyEvent.KEYCODE_BACK){
						// Only a back key-down with history left is consumed; otherwise false lets
						// the activity handle it, which closes the page.
						if(food_detail_content.canGoBack()){//如果有回退，则处理
							food_detail_content.goBack(); 
							return true;
						}
					}
				}
				return false;
			}
		});
		food_detail_content.loadUrl("http://www.shop.example/index.php?m=article&c=index&a=detail&is_app=1&id="+id);
	}

	@JavascriptInterface
    public void test(String id,String t){
    }

	public static Intent newIntent(Context packageContext,String id){
		Intent intent = new Intent(packageContext, FoodDetailActivity.class);
		intent.putExtra("id", id);
		return intent;
	}
	
	public void back(View view){
		finish();
	}
}
