/*
 * Shows the signed-in user's shopping cart in a ListView and lets the user tick items, change
 * quantities, delete items and pay for the ticked ones. Row actions arrive as Messages on the
 * handler given to CartListAdapter. These call updateCart or deleteGoods directly, or open a
 * confirm dialog whose answer comes back through onButtonClicked. Each update or delete that the
 * server answers with code 1 is followed by loadData, which refills datas from the server and then
 * runs selectAll, so the list, the select-all box and the total are rebuilt from the server's copy
 * rather than patched locally.
 */
package com.quaneno.three.ui.frament;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.quaneno.three.R;
import com.quaneno.three.adapter.CartListAdapter;
import com.quaneno.three.app.LocalApplication;
import com.quaneno.three.engine.JsonParser;
import com.quaneno.three.entity.CartGoodsItemInfo;
import com.quaneno.three.ui.activity.LoginActivity;
import com.quaneno.three.ui.activity.MainActivity;
import com.quaneno.three.ui.activity.PayActivity;
import com.quaneno.three.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class TabCartFragment extends BaseFragment {

	@ViewInject(R.id.yi_tab_cart_list)
	ListView tab_cart_list;

	@ViewInject(R.id.yi_tab_cart_select_all)
	CheckBox tab_cart_select_all;// 全选

	@ViewInject(R.id.yi_tab_cart_allprice)
	TextView tab_cart_allprice;// 统计价格

	@ViewInject(R.id.yi_tab_cart_pay)
	Button tab_cart_pay;// 付款按钮

	@ViewInject(R.id.bt_have_look)
	Button bt_have_look;

	@ViewInject(R.id.bt_go_login)
	Button bt_go_login;

	@ViewInject(R.id.rl_go_login_shopping)
	RelativeLayout go_login_shopping;

	@ViewInject(R.id.bt_login_shoppingcart)
	Button login_shoppingcart;

	@ViewInject(R.id.rl_islogin_shoppingcart)
	RelativeLayout islogin_shoppingcart;

	private CartListAdapter adapter;

	/**
	 * The one list shared with the adapter: loadData clears and refills it in place, and handler
	 * messages index into it by position, so a message's position must match the current contents.
	 */
	private List<CartGoodsItemInfo> datas = new ArrayList<CartGoodsItemInfo>();

	@Override
	protected int getLayoutId() {
		return R.layout.layout_tab_cart;
	}

	@Override
	protected void initParams() {
		// Writes 3 into the application-wide index field; the home, classify and cookbook tabs
		// write 0, 1 and 2 during their own setup.
		LocalApplication.getInstance().index = 3;

		// The handler is passed to the adapter so that row actions can come back as the Message
		// codes handled below.
		adapter = new CartListAdapter(context, datas, tab_cart_list, handler);
		tab_cart_list.setAdapter(adapter);
		// With a non-empty login_key the not-logged-in panel is hidden before the first load;
		// loadData picks the server path from the same check.
		if (!TextUtils.isEmpty(LocalApplication.getInstance().login_key)) {
			islogin_shoppingcart.setVisibility(View.GONE);
		}

		loadData();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so a login made in LoginActivity hides the login panel and the
		// cart is fetched again on return.
		if (!TextUtils.isEmpty(LocalApplication.getInstance().login_key)) {
			islogin_shoppingcart.setVisibility(View.GONE);
		}
		loadData();
	}

	@Override
	public void onButtonClicked(Dialog dialog, int which, Object tag) {
		switch (which) {
		case 1:
			int position = (Integer) tag;
			deleteGoods(position);
			break;

		default:
			break;
		}
	}

	/**
	 * Quantity floors at 1: at goods_num 1 the minus press is dropped with no request; otherwise
	 * goods_num minus 1 is sent, so 3 becomes 2.
	 */
	protected void reduceCount(int position) {
		CartGoodsItemInfo info = datas.get(position);
		if (info.goods_num == 1) {
			return;
		}
		updateCart(info, info.goods_num - 1);
	}

	/**
	 * Sends the new quantity for one cart key without changing the local item; the row shows the
	 * new count only after the server returns code 1 and loadData fetches the cart again. Any
	 * other code is ignored with no message.
	 */
	private void updateCart(final CartGoodsItemInfo info, final int newCount) {
		RequestParams params = new RequestParams();
		String time = System.currentTimeMillis() + "";
		String login_key = LocalApplication.getInstance().login_key;
		String key = info.key;
		String num = newCount + "";

		// The token is the double MD5 of key, login_key, num and time joined in that order, with
		// this fixed string appended last; for example key "k1", login_key "L", num "2" and time
		// "T" hash "k1L2T" followed by the string. The server must build the same string, so the
		// field order cannot change.
		String token = "TOKEN_SALT_PLACEHOLDER";
		token = key + login_key + num + time + token;
		token = CommonUtil.md5(token);
		token = CommonUtil.md5(token);
		params.addBodyParameter("key", key);
		params.addBodyParameter("time", time);
		params.addBodyParameter("login_key", login_key);
		params.addBodyParameter("num", num);
		params.addBodyParameter("token", token);

		LocalApplication.getInstance().httpUtils.send(
				HttpRequest.HttpMethod.POST, "http://www.shop.example/index.php?m=api&c=cart&a=update_cart", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						int code = JsonParser.getResultCode(responseInfo.result);
						if (code == 1) {
							loadData();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * No upper limit is checked here; any cap is left to the server's answer.
	 */
	protected void addCount(int position) {
		CartGoodsItemInfo info = datas.get(position);
		updateCart(info, info.goods_num + 1);
	}

	/**
	 * Same signed request as updateCart but without num, so the token covers key, login_key and
	 * time only.
	 */
	private void deleteGoods(int position) {
		RequestParams params = new RequestParams();
		String time = System.currentTimeMillis() + "";
		String login_key = LocalApplication.getInstance().login_key;
		String key = datas.get(position).key;

		String token = "TOKEN_SALT_PLACEHOLDER";
		token = key + login_key + time + token;
		token = CommonUtil.md5(token);
		token = CommonUtil.md5(token);

		params.addBodyParameter("key", key);
		params.addBodyParameter("time", time);
		params.addBodyParameter("login_key", login_key);
		params.addBodyParameter("token", token);
		LocalApplication.getInstance().httpUtils.send(
				HttpRequest.HttpMethod.POST, "http://www.shop.example/index.php?m=api&c=cart&a=del_cart", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						int code = JsonParser.getResultCode(responseInfo.result);
						if (code == 1) {
							loadData();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
					}
				});

	}

	/**
	 * Recomputes the total of ticked rows and whether every row is ticked. For example, rows of
	 * 12.5 ticked and 8.0 unticked give allPrice 12.5, isSelectAll false and the label "￥12.5". An
	 * empty cart leaves isSelectAll true and shows "￥0.0".
	 */
	private void selectAll() {
		allPrice = 0;
		isSelectAll = true;
		for (int i = 0; i < datas.size(); i++) {
			if (datas.get(i).isSelected) {
				allPrice = allPrice + datas.get(i).total_price;
			} else {
				isSelectAll = false;
			}
		}

		tab_cart_select_all.setChecked(isSelectAll);
		tab_cart_allprice.setText("￥" + allPrice);

	}

	@OnClick(R.id.yi_tab_cart_select_all)
	public void onClick(View v) {
		// Flipping the field instead of reading the box works because selectAll keeps isSelectAll
		// in step with the box. Every row then takes the new value, and selectAll totals again and
		// sets the box.
		isSelectAll = !isSelectAll;
		for (int i = 0; i < datas.size(); i++) {
			datas.get(i).isSelected = isSelectAll;
		}
		adapter.refreshDatas(datas);
		selectAll();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			boolean is_check;
			int position;
			// Message contract: arg1 is always the row position; for what 1, an arg2 of 1 means
			// ticked and any other value means unticked.
			switch (msg.what) {
			case 1:// 单击某一个商品 更新CheckBox的状态
				position = msg.arg1;
				is_check = msg.arg2 == 1;
				datas.get(position).isSelected = is_check;
				selectAll();
				break;
			case 2:// 删除某个购物项的响应
				position = msg.arg1;
				showAlertDialog("提示", "确认删除？", new String[] { "取消", "确定" },
						true, true, position);
				break;
			case 3:// 购物项的+的响应
				position = msg.arg1;
				addCount(position);
				break;
			case 4:// 购物项的-的响应
				position = msg.arg1;
				reduceCount(position);
				break;
			}
		};
	};
	/**
	 * Starts true to match an empty cart; selectAll overwrites both fields after each load.
	 */
	private boolean isSelectAll = true;
	private double allPrice = 0;

	@OnClick({ R.id.bt_have_look, R.id.bt_go_login, R.id.bt_login_shoppingcart, R.id.yi_tab_cart_pay })
	public void click(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.bt_have_look:
			// Assumes the host is MainActivity; switchContent(0) moves to another tab instead of
			// starting an activity.
			MainActivity parentActivity = (MainActivity) getActivity();
			parentActivity.switchContent(0);
			break;
		case R.id.bt_go_login:
		case R.id.bt_login_shoppingcart:
			intent = LoginActivity.newIntent(context,1);
			startActivity(intent);
			break;
		case R.id.yi_tab_cart_pay:// 跳转到付款界面
			toPay();
			break;
		}
	}

	/**
	 * Joins the keys of ticked rows, each followed by a comma, so ticked keys "a" and "c" give
	 * "a,c,". With nothing ticked, the empty string is still passed to PayActivity.
	 */
	private void toPay() {
		String keys = "";
		for (int i = 0; i < datas.size(); i++) {
			CartGoodsItemInfo info = datas.get(i);
			if (info.isSelected) {
				keys = keys + info.key + ",";
			}
		}

		Intent intent = PayActivity.newIntent(context, keys);
		startActivity(intent);
	}

	/**
	 * 加载数据
	 */
	public void loadData() {
		// Without a login_key the server is not called and loadLocalData is used instead.
		if (TextUtils.isEmpty(LocalApplication.getInstance().login_key)) {
			loadLocalData();
		} else {
			RequestParams params = new RequestParams();
			String time = System.currentTimeMillis() + "";
			String login_key = LocalApplication.getInstance().login_key;
			String token = "TOKEN_SALT_PLACEHOLDER";
			// This token covers only login_key and time, hashed twice like the other requests.
			token = login_key + time + token;
			token = CommonUtil.md5(token);
			token = CommonUtil.md5(token);
			params.addBodyParameter("time", time);
			params.addBodyParameter("login_key", login_key);
			params.addBodyParameter("token", token);
			LocalApplication.getInstance().httpUtils.send(
					HttpRequest.HttpMethod.POST, "http://www.shop.example/index.php?m=api&c=cart&a=get_cart_list", params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							int code = JsonParser.getResultCode(responseInfo.result);
							if (code == 1) {
								// The cart rows are the JSON array under "list" in the response
								// data, which fastjson parses into CartGoodsItemInfo objects.
								String str_temp = JsonParser.getData(responseInfo.result).getString("list");

								List<CartGoodsItemInfo> temp = JSON.parseArray(
										str_temp, CartGoodsItemInfo.class);
								// Cleared before the size check, so an empty or null list from the
								// server leaves the cart empty.
								datas.clear();
								if (temp != null && temp.size() != 0) {
									go_login_shopping.setVisibility(View.GONE);
									islogin_shoppingcart
											.setVisibility(View.GONE);
									tab_cart_list.setVisibility(View.VISIBLE);
									datas.addAll(temp);
								} else {
									// For an empty cart the empty panel is shown but its login
									// button is hidden, since a login_key is present.
									go_login_shopping
											.setVisibility(View.VISIBLE);
									islogin_shoppingcart
											.setVisibility(View.GONE);
									bt_go_login.setVisibility(View.GONE);
								}
								adapter.refreshDatas(datas);
								selectAll();

								// Asks the host activity to refresh its cart count after each
								// successful load.
								MainActivity parentActivity = (MainActivity) getActivity();
								parentActivity.getCartCount();
							} else {
								// A code other than 1 shows the empty panel but leaves datas and
								// the adapter as they were.
								go_login_shopping.setVisibility(View.VISIBLE);
								islogin_shoppingcart.setVisibility(View.GONE);
								bt_go_login.setVisibility(View.GONE);
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
						}
					});
		}

	}

	private void loadLocalData() {
	}
}
