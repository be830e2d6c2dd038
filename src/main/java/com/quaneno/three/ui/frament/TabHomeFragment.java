/*
 * Loads the shop home page in a WebView and exposes this fragment to it as "nativeListener", so
 * that page taps open native screens: goods detail, goods lists, three special listings, slide
 * links and add-to-cart. addToCart is the only bridge method that talks to the server. With a
 * login_key it posts a signed request and, on success, asks MainActivity to refresh its cart
 * count; without one it opens LoginActivity. WebView setup, caching and back-key handling follow
 * the same pattern as the other web tabs, and setup writes 0 into the shared tab index.
 */
package com.quaneno.three.ui.frament;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.quaneno.three.R;
import com.quaneno.three.app.LocalApplication;
import com.quaneno.three.engine.JsonParser;
import com.quaneno.three.ui.activity.CommonWebActivity;
import com.quaneno.three.ui.activity.GoodsDetailActivity;
import com.quaneno.three.ui.activity.GoodsListActivity;
import com.quaneno.three.ui.activity.LoginActivity;
import com.quaneno.three.ui.activity.MainActivity;
import com.quaneno.three.util.CommonUtil;
import com.quaneno.three.util.NetWorkKit;

/**
 * 首页模块
 */
public class TabHomeFragment extends BaseFragment {

	@ViewInject(R.id.yi_tab_home_content)
	WebView tab_home_content;

	private WebSettings settings;

	@Override
	protected int getLayoutId() {
		return R.layout.layout_tab_home;
	}

	@Override
	protected void initParams() {
		LocalApplication.getInstance().index=0;
		initWebView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		settings = tab_home_content.getSettings();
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
		tab_home_content.addJavascriptInterface(this, "nativeListener");
		tab_home_content.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true keeps the WebView from loading the link directly;
				// CommonUtil.loadUrl handles it.
				CommonUtil.loadUrl(view, url);
				return true;
			}
		});

		tab_home_content.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Back is consumed only on key-down while the page has history; otherwise the
				// activity gets it.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if ((keyCode == KeyEvent.KEYCODE_BACK)
							&& tab_home_content.canGoBack()) {
						tab_home_content.goBack();
						return true;
					}
				}
				return false;
			}
		});
		// The home page is requested with is_app=1 as its only query parameter.
		tab_home_content.loadUrl("http://www.shop.example"+"?is_app=1");
	}

	@JavascriptInterface
	public void test(String id, String t) {
	}

	@JavascriptInterface
	public void goodsDetail(String id, String product_id) {
		// Both ids come straight from the page and go to GoodsDetailActivity unchanged.
		Intent intent = GoodsDetailActivity.newIntent(context, id, product_id);
		startActivity(intent);
	}
	
	@JavascriptInterface
	public void goodsList(String id,String category_name) {
		Intent intent = GoodsListActivity.newIntent(context,id,category_name); 
		startActivity(intent);
	}

	@JavascriptInterface
	public void special(String id) {
		// The id picks one of three listings: 1 gives search=prompt, 2 gives search=new and 3
		// gives search=hot. Any other number leaves url empty, and CommonWebActivity is still
		// started with it. A non-numeric id makes Integer.parseInt throw NumberFormatException,
		// and no activity opens.
		String url=""; 
		int index=Integer.parseInt(id);
		if (index==1) {
			url="http://www.shop.example/index.php"+"?m=goods&c=index&a=prompt&search=prompt"+"&is_app=1";
		}else if (index==2) {
			url="http://www.shop.example/index.php"+"?m=goods&c=index&a=prompt&search=new"+"&is_app=1";
		}else if (index==3) {
			url="http://www.shop.example/index.php"+"?m=goods&c=index&a=prompt&search=hot"+"&is_app=1";
		}
		Intent intent = CommonWebActivity.newIntent(context,url); 
		startActivity(intent);
	}	
	
	@JavascriptInterface
	public void slide(String url) {
		// Prints the slide URL to standard output, then opens it in CommonWebActivity as given.
		System.out.println("----------------> "+url);
		Intent intent = CommonWebActivity.newIntent(context,url); 
		startActivity(intent);
	}
	
	@JavascriptInterface
	public void addToCart(String goods_id,String product_id) {
		// Only a non-empty login_key sends the request; otherwise LoginActivity is opened with 1.
		if (!TextUtils.isEmpty(LocalApplication.getInstance().login_key)) {
			RequestParams params= new RequestParams();
			String time=System.currentTimeMillis()+"";
			String login_key=LocalApplication.getInstance().login_key;
			String token="TOKEN_SALT_PLACEHOLDER";
			// The token is the double MD5 of goods_id, login_key, product_id and time joined in
			// that order, with the fixed string last; the server must build the same string.
			token=goods_id+login_key+product_id+time+token;
			token=CommonUtil.md5(token);
			token=CommonUtil.md5(token);
			params.addBodyParameter("time", time);				
			params.addBodyParameter("goods_id", goods_id);		
			params.addBodyParameter("product_id", product_id);		
			params.addBodyParameter("login_key", login_key);		
			params.addBodyParameter("token", token);		
			LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.shop.example/index.php?m=api&c=usercenter&a=add_cart", params, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					int code= JsonParser.getResultCode(responseInfo.result);
					// The server's message is shown whatever the code is, so refusals are reported
					// through the same toast as successes.
					String message=JsonParser.getResultMessage(responseInfo.result);
					Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
					// The cart count is refreshed only on code 1, and the getActivity null check
					// skips this if the fragment is detached when the reply arrives.
					if (code==1 && getActivity() != null) {
						((MainActivity)getActivity()).getCartCount();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					// On a network failure only the toast is shown.
					Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
				}
				});
		}else{
			Intent intent= LoginActivity.newIntent(context,1);
			startActivity(intent);
		}
	}
}
