/*
 * Shows the signed-in user's orders in a paged list with five status tabs, pull-to-refresh and
 * more loading on scroll. initParams builds the footer and adapter, then fetches the per-tab
 * counts and the first page. loadListData is the single list fetch and is driven by pageIndex,
 * orderType and isUpdate. A refresh, a tab switch or a successful cancel zeroes pageIndex and sets
 * isUpdate, so the next page replaces datas instead of being appended to it. The adapter posts
 * messages to handler to start payment or cancellation. Each request is signed with a token that
 * is the MD5 of the MD5 of its fields joined with a fixed suffix.
 */
package com.quaneno.three.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.lidroid.xutils.view.annotation.event.OnScroll;
import com.lidroid.xutils.view.annotation.event.OnScrollStateChanged;
import com.quaneno.three.R;
import com.quaneno.three.adapter.OrderListAdapter;
import com.quaneno.three.app.LocalApplication;
import com.quaneno.three.engine.JsonParser;
import com.quaneno.three.entity.OrderItemInfo;
import com.quaneno.three.util.CommonUtil;
import com.quaneno.three.util.ConstValues;
import com.quaneno.three.util.DensityKit;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明 订单列表
 */
public class OrderListActivity extends BaseActivity {

	@ViewInject(R.id.yi_order_ptr_frame)
	PtrFrameLayout order_ptr_frame;
	@ViewInject(R.id.yi_order_list)
	ListView order_list;
	/**
	 * Backing list shared with the adapter; pages are appended to it, and it is cleared only when
	 * a successful page arrives while isUpdate is set.
	 */
	List<OrderItemInfo> datas = new ArrayList<OrderItemInfo>();

	private OrderListAdapter adapter = null;
	/**
	 * Set by onScroll when the last row, footer included, is on screen, and cleared by
	 * onScrollStateChanged once scrolling stops.
	 */
	private boolean isLastRow = false;
	/**
	 * Cleared when a page comes back without a list; while false, scrolling no longer loads, and
	 * only a tab switch sets it back.
	 */
	private boolean isMore = true;
	/**
	 * Blocks a second scroll-triggered request while one is in flight; set at the start of
	 * loadListData and cleared in the success and failure callbacks.
	 */
	private boolean isLoading = false;
	/**
	 * When true, the next successful page replaces datas and ends the pull-to-refresh animation.
	 */
	private boolean isUpdate = false;
	/**
	 * Footer row shown under the list while more pages may exist; removed when the list runs out
	 * or a request fails, and added again on a tab switch.
	 */
	private LinearLayout loading_llyt;
	/**
	 * Last page number requested; 0 means nothing loaded yet, because loadListData increments
	 * before sending, so the first request asks for page 1.
	 */
	private int pageIndex = 0;
	// 查看哪种类型的订单，对应 ORDER_TYPE 的下标
	private int orderType = 0;

	@ViewInject(R.id.yi_order_list_all_ll)
	LinearLayout order_list_all_ll;
	@ViewInject(R.id.yi_order_list_all_num)
	TextView order_list_all_num;
	@ViewInject(R.id.yi_order_list_all_name)
	TextView order_list_all_name;
	@ViewInject(R.id.yi_order_list_all_line)
	View order_list_all_line;

	@ViewInject(R.id.yi_order_list_pay_ll)
	LinearLayout order_list_pay_ll;
	@ViewInject(R.id.yi_order_list_pay_num)
	TextView order_list_pay_num;
	@ViewInject(R.id.yi_order_list_pay_name)
	TextView order_list_pay_name;
	@ViewInject(R.id.yi_order_list_pay_line)
	View order_list_pay_line;

	@ViewInject(R.id.yi_order_list_delivery_ll)
	LinearLayout order_list_delivery_ll;
	@ViewInject(R.id.yi_order_list_delivery_num)
	TextView order_list_delivery_num;
	@ViewInject(R.id.yi_order_list_delivery_name)
	TextView order_list_delivery_name;
	@ViewInject(R.id.yi_order_list_delivery_line)
	View order_list_delivery_line;

	@ViewInject(R.id.yi_order_list_finish_ll)
	LinearLayout order_list_finish_ll;
	@ViewInject(R.id.yi_order_list_finish_num)
	TextView order_list_finish_num;
	@ViewInject(R.id.yi_order_list_finish_name)
	TextView order_list_finish_name;
	@ViewInject(R.id.yi_order_list_finish_line)
	View order_list_finish_line;

	@ViewInject(R.id.yi_order_list_comment_ll)
	LinearLayout order_list_comment_ll;
	@ViewInject(R.id.yi_order_list_comment_num)
	TextView order_list_comment_num;
	@ViewInject(R.id.yi_order_list_comment_name)
	TextView order_list_comment_name;
	@ViewInject(R.id.yi_order_list_comment_line)
	View order_list_comment_line;

	/**
	 * Type names sent as the type parameter; orderType indexes this array, and switchType maps the
	 * tab ids to the same order.
	 */
	private static final String[] ORDER_TYPE = { "all", "pay", "delivery", "finish", "comment" };

	/**
	 * Receives requests from OrderListAdapter, which is given this handler: what 0x01 opens
	 * payment for the order number in obj, and 0x02 cancels that order. It runs on the main
	 * thread, so it can touch views directly.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0x01:
				// 待付款
				String order_sn = (String) msg.obj;
				goToPay(order_sn);
				break;
			case 0x02:
				// 取消订单
				String orderSn = (String) msg.obj;
				cancleOrder(orderSn);
				break;
			}
		};
	};

	@Override
	protected void initParams() {
		// 不缓存
		LocalApplication.getInstance().httpUtils.configCurrentHttpCacheExpiry(0);

		// Inflated once and kept so it can be removed and added again as a footer; on older
		// Android versions a footer had to be added before setAdapter.
		loading_llyt = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_listview_loading_view, null);
		adapter = new OrderListAdapter(this, datas, order_list, handler);
		order_list.addFooterView(loading_llyt);
		order_list.setAdapter(adapter);
		initPtr();
		// The tab counts and the first page are requested independently; neither waits for the
		// other.
		loadTabData();
		loadListData();
	}

	private void goToPay(String orderSn) {
		Intent intent = ReallyPayActivity.newIntent(this, orderSn);
		startActivity(intent);
	}

	/**
	 * Posts a cancel signed over login_key, order number and time. The server message is toasted
	 * whatever the code, and on code 1 the list reloads from page 1 with isUpdate set, so the
	 * cancelled order shows its new state.
	 */
	protected void cancleOrder(String orderSn) {
		final RequestParams params = new RequestParams();
		String time = System.currentTimeMillis() + "";
		String login_key = LocalApplication.getInstance().login_key;
		String str = login_key + orderSn + time + "SALT_PLACEHOLDER";
		String token = CommonUtil.md5(CommonUtil.md5(str));
		params.addBodyParameter("time", time);
		params.addBodyParameter("order_sn", orderSn);
		params.addBodyParameter("login_key", login_key);
		params.addBodyParameter("token", token);
		LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://www.shop.example/index.php?m=api&c=usercenter&a=order_cancel", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(OrderListActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						int code = JsonParser.getResultCode(responseInfo.result);
						String message = JsonParser.getResultMessage(responseInfo.result);
						Toast.makeText(OrderListActivity.this, message, Toast.LENGTH_SHORT).show();
						if (code == 1) {
							pageIndex = 0;
							isUpdate = true;
							loadListData();
						}
					}
				});
	}

	/**
	 * Fetches the order count of each of the five categories into the tab counters; a failed
	 * request leaves the counters as they were.
	 */
	private void loadTabData() {
		final RequestParams params = new RequestParams();
		String time = System.currentTimeMillis() + "";
		params.addBodyParameter("time", time);
		String login_key = LocalApplication.getInstance().login_key;
		params.addBodyParameter("login_key", login_key);
		String str = login_key + time + "SALT_PLACEHOLDER";
		String token = CommonUtil.md5(CommonUtil.md5(str));
		params.addBodyParameter("token", token);
		LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://www.shop.example/index.php?m=api&c=usercenter&a=get_order_num", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						int code = JsonParser.getResultCode(responseInfo.result);
						if (code == 1) {
							JSONObject data = JsonParser.getData(responseInfo.result);
							// These keys match the ORDER_TYPE entries, one count per tab.
							String all = data.getString("all");
							String pay = data.getString("pay");
							String delivery = data.getString("delivery");
							String finish = data.getString("finish");
							String comment = data.getString("comment");

							order_list_all_num.setText(all);
							order_list_pay_num.setText(pay);
							order_list_delivery_num.setText(delivery);
							order_list_finish_num.setText(finish);
							order_list_comment_num.setText(comment);
						}
					}
				});
	}

	/**
	 * The header spins for at least 2000 ms and takes 1500 ms to close, and the list content stays
	 * pinned while the header shows.
	 */
	private void initPtr() {
		MaterialHeader header = new MaterialHeader(this);
		int[] colors = getResources().getIntArray(R.array.google_colors);
		header.setColorSchemeColors(colors);
		header.setLayoutParams(new PtrFrameLayout.LayoutParams(PtrFrameLayout.LayoutParams.MATCH_PARENT,
				PtrFrameLayout.LayoutParams.WRAP_CONTENT));
		header.setPadding(0, DensityKit.dip2px(this, 15), 0, DensityKit.dip2px(this, 10));
		header.setPtrFrameLayout(order_ptr_frame);
		order_ptr_frame.setLoadingMinTime(2000);
		order_ptr_frame.setDurationToCloseHeader(1500);
		order_ptr_frame.setHeaderView(header);
		order_ptr_frame.addPtrUIHandler(header);
		order_ptr_frame.setPinContent(true);
		order_ptr_frame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// A pull restarts paging; loadListData turns pageIndex 0 into page 1, and isUpdate
				// makes that page replace datas.
				isUpdate = true;
				pageIndex = 0;
				loadListData();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// A pull may start only when the list is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, order_list, header);
			}
		});
	}

	/**
	 * Every list request goes through here. pageIndex is incremented before sending, so callers
	 * reset it to 0 to get page 1. The token covers login_key, page, page size, time and type in
	 * that order.
	 */
	private void loadListData() {
		isLoading = true;
		pageIndex++;

		String url = "http://www.shop.example/index.php?m=api&c=usercenter&a=get_order_list";
		RequestParams params = new RequestParams();
		String time = System.currentTimeMillis() + "";
		String type = ORDER_TYPE[orderType];
		// Example: for the second page of the pay tab, the signed string is login_key, then 2,
		// then PAGE_SIZE, then the timestamp, then pay, then the suffix.
		String str = LocalApplication.getInstance().login_key + pageIndex + ConstValues.PAGE_SIZE + time + type + "SALT_PLACEHOLDER";
		String token = CommonUtil.md5(CommonUtil.md5(str));
		params.addBodyParameter("login_key", LocalApplication.getInstance().login_key);
		params.addBodyParameter("page", pageIndex + "");
		params.addBodyParameter("pagesize", ConstValues.PAGE_SIZE + "");
		params.addBodyParameter("time", time);
		params.addBodyParameter("type", type);
		params.addBodyParameter("token", token);
		LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				if (isUpdate) {
					order_ptr_frame.refreshComplete();
				}
				// After a failed request the list is hidden and the footer removed, so no loading
				// row remains on screen.
				order_list.setVisibility(View.GONE);
				order_list.removeFooterView(loading_llyt);
				isLoading = false;
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				int code = JsonParser.getResultCode(responseInfo.result);
				if (code == 1) {
					order_list.setVisibility(View.VISIBLE);
					// data holds a list array, and fastjson maps each element to an OrderItemInfo
					// by field name.
					String result = JSON.parseObject(responseInfo.result).getString("data");
					String list = JSON.parseObject(result).getString("list");
					List<OrderItemInfo> tmp = JSON.parseArray(list, OrderItemInfo.class);
					if (tmp != null) {
						// A short first page means no second page exists, so the footer goes at
						// once; with a page size of 10 and 4 orders, page 1 removes it.
						if (pageIndex == 1 && tmp.size() < ConstValues.PAGE_SIZE) {
							order_list.removeFooterView(loading_llyt);
						}

						// Clearing only after the new page has arrived keeps the old rows on
						// screen during the reload.
						if (isUpdate) {
							isUpdate = false;
							order_ptr_frame.refreshComplete();
							datas.clear();
						}
						datas.addAll(tmp);
						adapter.refreshDatas(datas);
					} else {
						// 获取不到订单数据
						isMore = false;
						order_list.removeFooterView(loading_llyt);
					}

					isLoading = false;

				} else {
					// On a non-success code the rows already shown stay, but the refresh animation
					// stops and the footer is removed.
					isLoading = false;
					if (isUpdate) {
						order_ptr_frame.refreshComplete();
					}
					order_list.removeFooterView(loading_llyt);
				}
			}
		});
	}

	@OnItemClick(R.id.yi_order_list)
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 底部的加载行不是订单
		if (position >= datas.size()) {
			return;
		}
		OrderItemInfo item = datas.get(position);
		String order_status = "";
		// The checks run in order and the first match wins: order_status 2 with is_comment 0 gives
		// 待评价, while 2 with is_comment 1 falls through to 已完成. If nothing matches, an empty label
		// is passed on.
		if (item.pay_type == 0 && item.pay_status == 0 && item.order_status == 0) {
			order_status = "待付款";
		} else if (item.order_status == 1 && item.delivery_status == 0) {
			order_status = "待发货";
		} else if (item.order_status == 1 && item.delivery_status == 1) {
			order_status = "待收货";
		} else if (item.order_status == 2 && item.is_comment == 0) {
			order_status = "待评价";
		} else if (item.order_status == 0) {
			order_status = "待确认";
		} else if (item.order_status == 2) {
			order_status = "已完成";
		} else if (item.order_status == 3) {
			order_status = "已作废";
		} else if (item.order_status == 4) {
			order_status = "已取消";
		}
		Intent intent = OrderDetailActivity.newIntent(this, datas.get(position).order_sn, order_status);
		startActivity(intent);
	}

	@OnScrollStateChanged(R.id.yi_order_list)
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A new page loads only once scrolling settles at the bottom. isLastRow is cleared either
		// way, so the next load needs another scroll to the end.
		if (isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (!isLoading && isMore) {
				loadListData();
			}
			isLastRow = false;
		}
	}

	@OnScroll(R.id.yi_order_list)
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// totalItemCount includes the footer, so this fires when the last row comes into view; the
		// greater-than-zero check skips an empty list.
		if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
			isLastRow = true;
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.layout_order_list;
	}

	public static Intent newIntent(Context context) {
		Intent intent = new Intent(context, OrderListActivity.class);
		return intent;
	}

	public void back(View view) {
		finish();
	}

	/**
	 * Maps the tapped tab to an ORDER_TYPE index and resets paging. It also restores isMore and
	 * the footer that an earlier end of data may have removed. Then it restyles the tabs and loads
	 * page 1 with isUpdate set, so the new type replaces the current rows.
	 */
	@OnClick({ R.id.yi_order_list_all_ll, R.id.yi_order_list_pay_ll, R.id.yi_order_list_delivery_ll,
			R.id.yi_order_list_finish_ll, R.id.yi_order_list_comment_ll })
	public void switchType(View view) {
		switch (view.getId()) {
		case R.id.yi_order_list_all_ll:
			orderType = 0;
			break;
		case R.id.yi_order_list_pay_ll:
			orderType = 1;
			break;
		case R.id.yi_order_list_delivery_ll:
			orderType = 2;
			break;
		case R.id.yi_order_list_finish_ll:
			orderType = 3;
			break;
		case R.id.yi_order_list_comment_ll:
			orderType = 4;
			break;
		}
		pageIndex = 0;
		isUpdate = true;
		isMore = true;
		// The footer count is 0 only after loading_llyt was removed, so this check keeps it from
		// being added twice.
		if (order_list.getFooterViewsCount() == 0) {
			order_list.addFooterView(loading_llyt);
		}
		switchType(orderType);
		loadListData();
	}

	/**
	 * reset sets every tab to the normal color and hides its underline, then the selected tab gets
	 * green text and a visible underline; a type outside 0 to 4 leaves every tab normal.
	 */
	private void switchType(int type) {
		reset();
		switch (type) {
		case 0:
			order_list_all_num.setTextColor(getResources().getColor(R.color.green));
			order_list_all_name.setTextColor(getResources().getColor(R.color.green));
			order_list_all_line.setVisibility(View.VISIBLE);
			break;
		case 1:
			order_list_pay_num.setTextColor(getResources().getColor(R.color.green));
			order_list_pay_name.setTextColor(getResources().getColor(R.color.green));
			order_list_pay_line.setVisibility(View.VISIBLE);
			break;
		case 2:
			order_list_delivery_num.setTextColor(getResources().getColor(R.color.green));
			order_list_delivery_name.setTextColor(getResources().getColor(R.color.green));
			order_list_delivery_line.setVisibility(View.VISIBLE);
			break;
		case 3:
			order_list_finish_num.setTextColor(getResources().getColor(R.color.green));
			order_list_finish_name.setTextColor(getResources().getColor(R.color.green));
			order_list_finish_line.setVisibility(View.VISIBLE);
			break;
		case 4:
			order_list_comment_num.setTextColor(getResources().getColor(R.color.green));
			order_list_comment_name.setTextColor(getResources().getColor(R.color.green));
			order_list_comment_line.setVisibility(View.VISIBLE);
			break;
		}
	}

	private void reset() {
		// all
		order_list_all_num.setTextColor(getResources().getColor(R.color.tab_color_normal));
		order_list_all_name.setTextColor(getResources().getColor(R.color.tab_color_normal));
		order_list_all_line.setVisibility(View.GONE);
		// pay
		order_list_pay_num.setTextColor(getResources().getColor(R.color.tab_color_normal));
		order_list_pay_name.setTextColor(getResources().getColor(R.color.tab_color_normal));
		order_list_pay_line.setVisibility(View.GONE);
		// delivery
		order_list_delivery_num.setTextColor(getResources().getColor(R.color.tab_color_normal));
		order_list_delivery_name.setTextColor(getResources().getColor(R.color.tab_color_normal));
		order_list_delivery_line.setVisibility(View.GONE);
		// finish
		order_list_finish_num.setTextColor(getResources().getColor(R.color.tab_color_normal));
		order_list_finish_name.setTextColor(getResources().getColor(R.color.tab_color_normal));
		order_list_finish_line.setVisibility(View.GONE);
		// comment
		order_list_comment_num.setTextColor(getResources().getColor(R.color.tab_color_normal));
		order_list_comment_name.setTextColor(getResources().getColor(R.color.tab_color_normal));
		order_list_comment_line.setVisibility(View.GONE);
	}
}
