/*
 * Changes the signed-in user's password. submit checks the old and new entries and posts them with
 * a signed token. On success, autoLogin stores the new password and logs in again to refresh
 * login_key before closing. A single wait dialog stays up across both requests and is closed on
 * every path that ends them.
 */
package com.quaneno.three.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.quaneno.three.R;
import com.quaneno.three.app.LocalApplication;
import com.quaneno.three.engine.JsonParser;
import com.quaneno.three.util.CommonUtil;
import com.umeng.analytics.MobclickAgent;

public class EditPassWordActivity extends BaseActivity {

	@ViewInject(R.id.yi_edit_old_password)
	EditText edit_old_password;
	@ViewInject(R.id.yi_edit_new_password)
	EditText edit_new_password;

	/**
	 * Kept as fields because autoLogin reads newpwd after the first request has returned.
	 */
	private String pwd;
	private String newpwd;

	@Override
	protected void initParams() {
	}

	@Override
	protected int getLayoutId() {
		return R.layout.layout_edit_password;
	}

	public void submit(View view) {
		// Both entries are trimmed; an empty one shows a toast, takes focus and stops before any
		// request is sent.
		pwd = edit_old_password.getText().toString().trim();
		if (TextUtils.isEmpty(pwd)) {
			Toast.makeText(this, "旧密码为空", Toast.LENGTH_SHORT).show();
			edit_old_password.requestFocus();
			return;
		}
		newpwd = edit_new_password.getText().toString().trim();
		if (TextUtils.isEmpty(newpwd)) {
			Toast.makeText(this, "新密码为空", Toast.LENGTH_SHORT).show();
			edit_new_password.requestFocus();
			return;
		}
		RequestParams params = new RequestParams();
		String time = System.currentTimeMillis() + "";
		String login_key = LocalApplication.getInstance().login_key;
		// The values are hashed in the alphabetical order of their parameter names (login_key,
		// newpwd, pwd, time), followed by the fixed suffix, with MD5 applied twice.
		String token = CommonUtil.md5(CommonUtil.md5(login_key + newpwd + pwd + time + "<API_SALT>"));
		params.addBodyParameter("newpwd", newpwd);
		params.addBodyParameter("pwd", pwd);
		params.addBodyParameter("time", time);
		params.addBodyParameter("login_key", login_key);
		params.addBodyParameter("token", token);
		showWaitDialog("请稍后...", false, null);
		LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.shop-api.example/index.php?m=api&c=usercenter&a=update_pwd", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException e, String msg) {
				// A network failure only closes the dialog, with no message.
				dismissDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> result) {
				int code = JsonParser.getResultCode(result.result);
				String message = JsonParser.getResultMessage(result.result);
				Toast.makeText(EditPassWordActivity.this, message, Toast.LENGTH_SHORT).show();
				if (code == 1) {
					// The dialog is left open here; autoLogin closes it.
					autoLogin();
				} else {
					dismissDialog();
				}
			}
		});
	}

	private void autoLogin() {
		SharedPreferences sp = this.getSharedPreferences("config", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// The new password is stored in the config preferences and in LocalApplication before the
		// login request, so both hold it whether or not that login succeeds.
		editor.putString("password", newpwd);
		editor.commit();
		LocalApplication.getInstance().password = newpwd;
		RequestParams params = new RequestParams();
		String time = System.currentTimeMillis() + "";
		params.addBodyParameter("password", LocalApplication.getInstance().password);
		params.addBodyParameter("username", LocalApplication.getInstance().username);
		params.addBodyParameter("time", time);
		// Same signing rule: password, time and username, in name order, plus the suffix.
		String token = CommonUtil.md5(CommonUtil.md5(LocalApplication.getInstance().password + time + LocalApplication.getInstance().username + "<API_SALT>"));
		params.addBodyParameter("token", token);
		LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.shop-api.example/index.php?m=api&c=sendmes&a=login", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException e, String msg) {
				dismissDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> result) {
				int code = JsonParser.getResultCode(result.result);
				if (code == 1) {
					// The whole data field of the reply becomes the new login_key, which other
					// screens such as address saving put into their requests.
					LocalApplication.getInstance().login_key = JSON.parseObject(result.result).getString("data");
					MobclickAgent.onProfileSignIn(LocalApplication.getInstance().username);
					dismissDialog();
					// Only a successful login closes the screen; any other result just closes the
					// dialog.
					finish();
				} else {
					dismissDialog();
				}
			}
		});
	}

	public static Intent newIntent(Context context) {
		Intent intent = new Intent(context, EditPassWordActivity.class);
		return intent;
	}

	public void back(View view) {
		finish();
	}
}
