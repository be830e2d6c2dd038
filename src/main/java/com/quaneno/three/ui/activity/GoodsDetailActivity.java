/*
 * Shows one product page in a WebView and adds native actions for favouriting, adding to the cart
 * and jumping to the cart. initParams reads goods_id and product_id, appends the id to contentUrl,
 * loads the page and asks the server for the cart count shown on a badge. Script on the page can
 * call selectPro to change product_id, which the next addToCart then sends. Favouriting and adding
 * to the cart need a non-empty login_key in LocalApplication and open LoginActivity when it is
 * empty; each request is signed with a double MD5 of its fields, the time and a fixed suffix.
 */
package com.quaneno.three.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.jauker.widget.BadgeView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.quaneno.three.R;
import com.quaneno.three.app.LocalApplication;
import com.quaneno.three.engine.JsonParser;
import com.quaneno.three.util.CommonUtil;

public class GoodsDetailActivity extends BaseActivity {
	// 商品详情页
	private WebSettings settings;
	/**
	 * initParams appends the goods id once, so the address holds exactly one id parameter by the
	 * time the page loads.
	 */
	private String contentUrl = "http://www.shop.example/index.php?m=goods&c=index&a=detail&is_app=1";//商品详情内容地址

	@ViewInject(R.id.yi_goods_detail_content)
	WebView goods_detail_content;

	@ViewInject(R.id.yi_detail_collect)
	ImageView detail_collect;

	@ViewInject(R.id.yi_detail_to_cart)
	ImageView detail_to_cart;
	
	@ViewInject(R.id.yi_detail_add_to_cart)
	Button add_to_cart;
	
	private String goods_id = "";
	/**
	 * Starts as the intent's value and is replaced each time page script calls selectPro.
	 */
	private String product_id = "";
	
	//购物车商品数量
	private BadgeView mBadgeView;
	
	@Override
	protected int getLayoutId() {
		return R.layout.layout_goods_detail;
	}

	@Override
	protected void initParams() {
		goods_id = getIntent().getStringExtra("goods_id");
		product_id = getIntent().getStringExtra("product_id");
		contentUrl += "&id="+goods_id;
		initWebView();
		
		//初始化购物车数量
		initCartCount();
	}
	
	/*
	 * 获取购物车数量
	 */
	private void initCartCount(){
		// The badge must exist before getCartCount runs, because the response callback writes
		// straight into mBadgeView.
		mBadgeView = new BadgeView(this);
		mBadgeView.setTargetView(detail_to_cart);
		getCartCount();
	}
	
	public void getCartCount(){
		RequestParams params = new RequestParams();
		String  time = System.currentTimeMillis()+"";
		String login_key = LocalApplication.getInstance().login_key;
		// The login key is sent as is, even when empty; failures are silent, and the badge keeps
		// whatever it showed before.
		String token = CommonUtil.md5(CommonUtil.md5(login_key+time+"SALT_PLACEHOLDER"));
		params.addBodyParameter("time", time);
		params.addBodyParameter("login_key", login_key);
		params.addBodyParameter("token", token);
		//请求购物车里的数量
		LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.shop.example/index.php?m=api&c=cart&a=get_cart_count", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				int result = JsonParser.getResultCode(responseInfo.result);
				if(result == 1){//请求成功
					//购物车里的数量
					int count = JSON.parseObject(responseInfo.result).getInteger("data");
					mBadgeView.setBadgeCount(count);
				}
			}
		});
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		settings = goods_detail_content.getSettings();
		settings.setJavaScriptEnabled(true);
		//与js交互
		goods_detail_content.addJavascriptInterface(this, "nativeListener");
		goods_detail_content.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				CommonUtil.loadUrl(view, url);
				return true;
			}
		});
		goods_detail_content.loadUrl(contentUrl);
	}

	@OnClick({ R.id.yi_detail_collect, R.id.yi_detail_to_cart,R.id.yi_detail_add_to_cart })
	public void click(View view) {
		switch (view.getId()) {
		case R.id.yi_detail_collect:
			//收藏
			addCollect();
			break;
		case R.id.yi_detail_to_cart:
			//跳转到购物车
			LocalApplication.getInstance().index = 3;
			finish();
			break;
		case R.id.yi_detail_add_to_cart:
			//加入购物车
			addToCart();
			break;
		default:
			break;
		}
	}

	/*
	 * 收藏
	 */
	private void addCollect() {
		// An empty login_key means no login, which goes to LoginActivity with 1 instead of a
		// request.
		if(!TextUtils.isEmpty(LocalApplication.getInstance().login_key)){
			RequestParams params = new RequestParams();
			String  time = System.currentTimeMillis()+"";
			String login_key = LocalApplication.getInstance().login_key;
			String token = CommonUtil.md5(CommonUtil.md5(goods_id+login_key+time+"SALT_PLACEHOLDER"));
			params.addBodyParameter("time", time);
			params.addBodyParameter("goods_id", goods_id);
			params.addBodyParameter("login_key", login_key);
			params.addBodyParameter("token", token);
			//收藏商品
			LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.shop.example/index.php?m=api&c=collect&a=add_collect", params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String msg) {
					
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// The result code is read but not used; the server message is shown for
					// success and failure alike.
					JsonParser.getResultCode(responseInfo.result);
					String message = JsonParser.getResultMessage(responseInfo.result);
					Toast.makeText(GoodsDetailActivity.this, message, Toast.LENGTH_SHORT).show();
				}
			});
		}else{//未登录
			Intent intent = LoginActivity.newIntent(this,1);
			startActivity(intent);
		}
	}

	/*
	 * 加入购物车
	 */
	private void addToCart() {
		if(!TextUtils.isEmpty(LocalApplication.getInstance().login_key)){
			RequestParams params = new RequestParams();
			String  time = System.currentTimeMillis()+"";
			String login_key = LocalApplication.getInstance().login_key;
			// The token joins goods id, login key, product id and time in that order before the
			// suffix, so the product the user picked last is both sent and signed.
			String token = CommonUtil.md5(CommonUtil.md5(goods_id+login_key+product_id+time+"SALT_PLACEHOLDER"));
			params.addBodyParameter("time", time);
			params.addBodyParameter("goods_id", goods_id);
			params.addBodyParameter("product_id", product_id);
			params.addBodyParameter("login_key", login_key);
			params.addBodyParameter("token", token);
			//加入购物车
			LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.shop.example/index.php?m=api&c=usercenter&a=add_cart", params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String msg) {
					Toast.makeText(GoodsDetailActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					int result = JsonParser.getResultCode(responseInfo.result);
					String message = JsonParser.getResultMessage(responseInfo.result);
					Toast.makeText(GoodsDetailActivity.this, message, Toast.LENGTH_SHORT).show();
					// The server message is always shown, and only success (code 1) closes the
					// detail page.
					if(result == 1){//请求成功
						finish();
					}
				}
			});
		}else{//未登录
			Intent intent = LoginActivity.newIntent(this,1);
			startActivity(intent);
		}
	}

	public static Intent newIntent(Context packageContext, String goods_id,
			String product_id) {
		Intent intent = new Intent(packageContext, GoodsDetailActivity.class);
		intent.putExtra("goods_id", goods_id);
		intent.putExtra("product_id", product_id);
		return intent;
	}

	public void back(View view) {
		finish();
	}
	
	/*
	 * js选择规格
	 */
	@JavascriptInterface
	public void selectPro(String product_id){
		this.product_id = product_id;
	}
	
	/**
	 * js跳转商品详情事件
	 * @param id
	 * @param product_id
	 */
	@JavascriptInterface
	public void goodsDetail(String id,String product_id){
		// Opens a fresh detail screen for the other product and closes this one.
		Intent intent = GoodsDetailActivity.newIntent(this, id, product_id);
		startActivity(intent);
		finish();
	}
}
