/*
 * Shows the signed-in user's saved addresses and lets them add, edit or delete one. The list is
 * fetched from the server on every resume, so changes made on the edit screen appear on return.
 * The adapter's row actions arrive through the handler as message 1 (edit) or 2 (delete), with the
 * row position in arg1. A delete first opens a confirm dialog that carries the position as its
 * tag, and confirming posts the delete and then reloads. Each request is signed with a token that
 * is the MD5 of the MD5 of its fields, the time and a fixed suffix.
 */
package com.quaneno.three.ui.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.quaneno.three.adapter.AddressListAdapter;
import com.quaneno.three.app.LocalApplication;
import com.quaneno.three.engine.JsonParser;
import com.quaneno.three.entity.AddressItemInfo;
import com.quaneno.three.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

// 地址列表
public class AddressActivity extends BaseActivity {
	
	/**
	 * Both views are filled by xUtils view injection from the layout named in getLayoutId.
	 */
	@ViewInject(R.id.yi_address_add)
	LinearLayout address_add;
	@ViewInject(R.id.yi_address_list)
	ListView address_list;
	
	private AddressListAdapter adapter;
	/**
	 * Backing list shared with the adapter; it is cleared and refilled in place, so adapter row
	 * positions and indexes into this list stay the same.
	 */
	private List<AddressItemInfo> datas = new ArrayList<AddressItemInfo>();
	
	@Override
	protected int getLayoutId() {
		return R.layout.layout_address_list;
	}
	@Override
	protected void initParams() {
		// The handler is handed to the adapter so rows can send edit and delete requests back to
		// this activity.
		adapter = new AddressListAdapter(this, datas, handler);
		address_list.setAdapter(adapter);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Loading here rather than in initParams refreshes the list each time the user comes back
		// from the add or edit screen.
		loadData();
	}
	@Override
	public void onButtonClicked(Dialog dialog, int position, Object tag) {
		// 1 = "确定"
		if (position == 1) {
			// The tag is the row position given as the last argument of showAlertDialog in handler
			// case 2.
			int index = (Integer) tag;
			deleteAddress(index);
		}
	}
	private void loadData(){
	RequestParams params = new RequestParams();
	String time = System.currentTimeMillis()+"";
	String login_key = LocalApplication.getInstance().login_key;
	// For login_key "k" and time "123" the hashed string is "k123" followed by the suffix, and
	// that string is hashed twice.
	String token = CommonUtil.md5(CommonUtil.md5(login_key+time+"YOUR_API_SALT"));
	
	params.addBodyParameter("time", time);
	params.addBodyParameter("login_key", login_key);
	params.addBodyParameter("token", token);
	LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.shop-api.example/index.php?m=api&c=address&a=get_user_address", params, new RequestCallBack<String>() {
	
	@Override
	public void onFailure(HttpException error, String msg) {
		Toast.makeText(AddressActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		// Code 1 means success; any other code shows the server's message and leaves the list as
		// it was.
		int code = JsonParser.getResultCode(responseInfo.result);
		String message = JsonParser.getResultMessage(responseInfo.result);
		if (code == 1) {
			// The list sits inside the "data" field, so the body is parsed twice to reach it.
			String list = JSON.parseObject(JSON.parseObject(responseInfo.result).getString("data")).getString("list");
			List<AddressItemInfo> tmp = JSON.parseArray(list, AddressItemInfo.class);
			// Clearing before the size check means an empty or missing list empties the screen as
			// well as showing the message.
			datas.clear();
			if (tmp!=null&&tmp.size()>0) {
				
				datas.addAll(tmp);
			}else{
				Toast.makeText(AddressActivity.this, message, Toast.LENGTH_SHORT).show();
			}
			adapter.refreshDatas(datas);
		}else{
			Toast.makeText(AddressActivity.this, message, Toast.LENGTH_SHORT).show();
		}
		
	}
	
	});
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
	@Override
	public void handleMessage(Message msg) {
	switch (msg.what) {
		case 1:
			editAddress(msg.arg1);
			break;
		case 2:
			// Button index 1 is "确定", which matches the check in onButtonClicked; arg1 becomes the
			// dialog tag.
			showAlertDialog("删除地址", "确定删除?", new String[]{"取消", "确定"}, true, true, msg.arg1);
			break;
			default:
		break;
		}
	};
};
	protected void deleteAddress(int position) {
	RequestParams params = new RequestParams();
	String time = System.currentTimeMillis()+"";
	// The position is turned into the server id only now, using the list as it is when the user
	// confirms.
	String addr_id = datas.get(position).id;
	String login_key = LocalApplication.getInstance().login_key;
	// Here addr_id comes first in the signed string, ahead of login_key and time.
	String token = CommonUtil.md5(CommonUtil.md5(addr_id+login_key+time+"YOUR_API_SALT"));
	
	params.addBodyParameter("time", time);
	params.addBodyParameter("addr_id", addr_id);
	params.addBodyParameter("login_key", login_key);
	params.addBodyParameter("token", token);
	LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.shop-api.example/index.php?m=api&c=address&a=del_address", params, new RequestCallBack<String>() {
	
	@Override
	public void onFailure(HttpException error, String msg) {
		Toast.makeText(AddressActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		int code = JsonParser.getResultCode(responseInfo.result);
		String message = JsonParser.getResultMessage(responseInfo.result);
		// The server message is shown whether or not the delete succeeded.
		Toast.makeText(AddressActivity.this, message, Toast.LENGTH_SHORT).show();
		if (code == 1) {
			// Reloading, instead of removing the row locally, keeps the list the same as the
			// server's.
			loadData();
		}
		
	}
	
	});
	}
	protected void editAddress(int position) {
		AddressItemInfo info = datas.get(position);
		// Passes the existing entry for editing; the add button passes null instead.
		Intent intent = EditAddresActivity.newIntent(this,info);
		startActivity(intent);
	}
	@OnClick({R.id.yi_address_add})
	public void click(View v) {
		switch (v.getId()) {
		case R.id.yi_address_add:
			Intent intent = EditAddresActivity.newIntent(this,null);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
	
	public static Intent newIntent(Context context) {
		Intent intent = new Intent(context, AddressActivity.class);
		return intent;
	}

	/**
	 * The View parameter lets a layout onClick attribute call this; it closes the screen.
	 */
	public void back(View v) {
		finish();
	}
}
