/*
 * Shows the product list for one category in a WebView, taking the category id and title from the
 * launching intent. Link clicks go to CommonUtil.loadUrl, and page script opens a product by
 * calling goodsDetail through the nativeListener bridge, which starts GoodsDetailActivity over
 * this list without closing it.
 */
package com.quaneno.three.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.quaneno.three.R;
import com.quaneno.three.util.CommonUtil;

public class GoodsListActivity extends BaseActivity{
	//商品列表页
	private WebSettings settings;
	private String contentUrl = "http://www.shop.example/index.php?m=goods&c=index&a=lists&is_app=1";//商品列表内容地址
	
	@ViewInject(R.id.yi_goods_list_content)
	WebView goods_list_content;
	
	@ViewInject(R.id.yi_goods_list_title)
	TextView goods_list_title;
	
	private String id = "";
	private String category_name = "";
	
	@Override
	protected int getLayoutId() {
		return R.layout.layout_goods_list;
	}

	@Override
	protected void initParams() {
		id = getIntent().getStringExtra("id");
		// The category id is appended once at setup, so the list page loads for the id in the
		// launching intent.
		contentUrl += "&id="+id;
		category_name = getIntent().getStringExtra("category_name");
		goods_list_title.setText(category_name);
		initWebView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		settings = goods_list_content.getSettings();
		settings.setJavaScriptEnabled(true);
		//与js交互
		goods_list_content.addJavascriptInterface(this, "nativeListener");
		goods_list_content.setWebViewClient(new WebViewClient(){

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				CommonUtil.loadUrl(view, url);
				// Returning true keeps the WebView from navigating by itself; CommonUtil.loadUrl
				// handles the link instead.
				return true;
			}
			
		});
		goods_list_content.loadUrl(contentUrl);
	}

	/**
	 * 跳转商品详情
	 * @param id
	 * @param product_id
	 */
	@JavascriptInterface
    public void goodsDetail(String id,String product_id){
		// Unlike the same bridge method on the detail screen, this one leaves the list open, so
		// back returns to it.
		Intent intent = GoodsDetailActivity.newIntent(this, id, product_id);
		startActivity(intent);
    }
	
	public static Intent newIntent(Context packageContext,String id,String category_name){
		Intent intent = new Intent(packageContext, GoodsListActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("category_name", category_name);
		return intent;
	}
	
	public void back(View view){
		finish();
	}
}
