/*
 * Shows the user's score total and a list of score records. The total comes from the "score" extra
 * that newIntent sets, and it is shown at once. initParams then binds the adapter to the shared
 * datas list and sends one signed POST. The success callback refills that list and asks the
 * adapter to redraw. Only the first page is ever requested, because nothing changes page after it
 * is set to 1.
 */
package com.quaneno.three.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.quaneno.three.R;
import com.quaneno.three.adapter.ScoreListAdapter;
import com.quaneno.three.app.LocalApplication;
import com.quaneno.three.engine.JsonParser;
import com.quaneno.three.entity.ScoreItemInfo;
import com.quaneno.three.util.CommonUtil;
import com.quaneno.three.util.ConstValues;

import java.util.ArrayList;
import java.util.List;

public class ScoreListActivity extends BaseActivity {

	@ViewInject(R.id.yi_score_text)
	TextView score_text;

	@ViewInject(R.id.yi_score_list)
	ListView score_list;

	/**
	 * Handed to the adapter in initParams and refilled in place by the success callback, so one
	 * list object serves both the adapter's constructor and refreshDatas.
	 */
	private List<ScoreItemInfo> datas = new ArrayList<ScoreItemInfo>();

	private ScoreListAdapter adapter;

	private int page = 1;

	private int pagesize = ConstValues.PAGE_SIZE;

	private int score;

	@Override
	protected void initParams() {
		// A missing extra shows 0.
		score = getIntent().getIntExtra("score", 0);
		score_text.setText(score + "");
		adapter = new ScoreListAdapter(ScoreListActivity.this, datas);
		score_list.setAdapter(adapter);
		loadData();
	}

	private void loadData() {
		RequestParams params = new RequestParams();
		String time = System.currentTimeMillis() + "";
		// login_key comes from the application singleton. The token input joins it with page,
		// pagesize and time in that order: with page 1 and a page size of 10 the string is
		// login_key + "110" + time before the salt. The body parameters below must carry exactly
		// these values.
		String login_key = LocalApplication.getInstance().login_key;
		// request signature: double MD5 over the parameters and the shared salt
		String token = CommonUtil.md5(CommonUtil.md5(login_key + page
				+ pagesize + time + "YOUR_API_SALT"));

		params.addBodyParameter("login_key", login_key);
		params.addBodyParameter("page", page + "");
		params.addBodyParameter("pagesize", pagesize + "");
		params.addBodyParameter("time", time);
		params.addBodyParameter("token", token);

		LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://www.shop-server.example/index.php?m=api&c=usercenter&a=score_list",
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(ScoreListActivity.this, "网络错误",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						int code = JsonParser.getResultCode(response.result);
						String message = JsonParser
								.getResultMessage(response.result);
						// Result code 1 is the success case. Any other code toasts the server's
						// message and leaves the list as it was.
						if (code == 1) {
							List<ScoreItemInfo> temp = JSON.parseArray(JsonParser.getData(
									response.result).getString("score"),
									ScoreItemInfo.class);
							// An empty or absent score array keeps the rows shown before instead
							// of clearing them.
							if (temp != null && temp.size() > 0) {
								datas.clear();
								datas.addAll(temp);
								adapter.refreshDatas(datas);
							}
						} else {
							Toast.makeText(ScoreListActivity.this, message,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	@Override
	protected int getLayoutId() {
		return R.layout.layout_score_list;
	}

	public static Intent newIntent(Context context, int score) {
		Intent intent = new Intent(context, ScoreListActivity.class);
		intent.putExtra("score", score);
		return intent;
	}

	public void back(View view) {
		finish();
	}

}
