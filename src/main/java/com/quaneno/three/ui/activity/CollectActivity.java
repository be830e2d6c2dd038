/*
 * Lists the goods the user has collected, fetched once from the server when the screen is set up.
 * Tapping a row opens its goods detail. A long press opens a confirm dialog whose tag is the row
 * position, and confirming posts a delete for that item and reloads the list. Every request
 * carries a token that is the MD5 of the MD5 of its fields, the time and a fixed suffix, in a set
 * order for each endpoint.
 */
package com.quaneno.three.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.lidroid.xutils.view.annotation.event.OnItemLongClick;
import com.quaneno.three.R;
import com.quaneno.three.adapter.CollectListAdapter;
import com.quaneno.three.app.LocalApplication;
import com.quaneno.three.engine.JsonParser;
import com.quaneno.three.entity.CollectItemInfo;
import com.quaneno.three.util.CommonUtil;
import com.quaneno.three.util.ConstValues;

import java.util.ArrayList;
import java.util.List;

public class CollectActivity extends BaseActivity {
	
	@ViewInject(R.id.yi_collect_list)
	ListView collect_list;
	
	private CollectListAdapter adapter;
	/**
	 * Shared with the adapter and refilled in place, so the row positions passed to click handlers
	 * index straight into it.
	 */
	private List<CollectItemInfo> datas = new ArrayList<CollectItemInfo>();
	/**
	 * Nothing in this class changes page, so only page 1 is ever requested.
	 */
	private int page = 1;
	private int pagesize=ConstValues.PAGE_SIZE;
	
	@Override
	protected int getLayoutId() {
		return R.layout.layout_collect_list;
	}
	@Override
	protected void initParams() {
		adapter = new CollectListAdapter(this, datas,collect_list);
		collect_list.setAdapter(adapter);
		
		// Loaded once here, not in onResume, so returning from the detail screen does not refresh
		// the list.
		loadData();
	}
	private void loadData() {
		RequestParams params = new RequestParams();
		String time = System.currentTimeMillis()+"";
		String login_key = LocalApplication.getInstance().login_key;
		// Numbers are joined as decimal text with no separator, so page 1 followed by pagesize 20
		// adds "120" between login_key and time.
		String token = CommonUtil.md5(CommonUtil.md5(login_key+page+pagesize+time+"YOUR_API_SALT"));
		
		params.addBodyParameter("login_key", login_key);
		params.addBodyParameter("page", page+"");
		params.addBodyParameter("pagesize", pagesize+"");
		params.addBodyParameter("time", time);
		params.addBodyParameter("token", token);
		LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.shop-api.example/index.php?m=api&c=usercenter&a=get_collect_list", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String message) {
				Toast.makeText(CollectActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				int code = JsonParser.getResultCode(responseInfo.result);
				String message = JsonParser.getResultMessage(responseInfo.result);
				if (code == 1) {
					// Reads the "list" field from the response's data part and maps each element
					// to a CollectItemInfo.
					List<CollectItemInfo> temp = JSON.parseArray(JsonParser.getData(responseInfo.result).getString("list"), CollectItemInfo.class);
					// A null parse result keeps the current rows, while an empty list clears them.
					if (temp != null) {
						datas.clear();
						datas.addAll(temp);
						adapter.refreshDatas(datas);
					}
				}else{
					Toast.makeText(CollectActivity.this, message, Toast.LENGTH_SHORT).show();
				}
			}
			
		});
	}
	
	public static Intent newIntent(Context context) {
		Intent intent = new Intent(context, CollectActivity.class);
		return intent;
	}
	
	public void back(View v) {
		finish();
	}
	
	@OnItemClick({R.id.yi_collect_list})
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CollectItemInfo info = datas.get(position);
		// The detail screen needs both the goods id and the product id.
		Intent intent = GoodsDetailActivity.newIntent(this, info.id,info.product_id);
		startActivity(intent);
	}
	@OnItemLongClick({R.id.yi_collect_list})
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// the list position travels as the dialog tag
		showAlertDialog("提示", "确定删除吗？", new String[]{"取消", "确定"}, true, true, position);
		// Returning true consumes the long press, so the item click does not also fire.
		return true;
	}
	@Override
	public void onButtonClicked(Dialog dialog, int position, Object tag) {
		// 1 = "确定"
		if (position != 1) {
			return;
		}
		// The tag is turned back into a position and looked up in the list as it is now.
		CollectItemInfo info = datas.get((Integer) tag);
		RequestParams params = new RequestParams();
		String time = System.currentTimeMillis()+"";
		String login_key = LocalApplication.getInstance().login_key;
		// The item id leads the signed string and is sent as goods_id.
		String token = CommonUtil.md5(CommonUtil.md5(info.id+login_key+time+"YOUR_API_SALT"));
		
		params.addBodyParameter("time", time);
		params.addBodyParameter("goods_id", info.id);
		params.addBodyParameter("login_key", login_key);
		params.addBodyParameter("token", token);
		LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.shop-api.example/index.php?m=api&c=usercenter&a=collect_del", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(CollectActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				int code = JsonParser.getResultCode(responseInfo.result);
				String message = JsonParser.getResultMessage(responseInfo.result);
				// The server message is shown on success and on failure alike.
				Toast.makeText(CollectActivity.this, message, Toast.LENGTH_SHORT).show();
				if (code == 1) {
					// After a successful delete the first page is fetched again.
					loadData();
				}
				
			}
			
		});
	}
}
