/*
 * Runs a password reset by phone in three steps: ask the server to text a code, check that code,
 * then send a new password. getSmsCode posts the phone number and starts a 60-second countdown on
 * the code button, driven by handler and runnable. The submit button does two jobs, split by
 * is_verify_sure: while it is false it calls submitSmsCode, and that call's success hides the code
 * row, shows the password field and sets the flag, so the next tap calls setPassword. Each request
 * signs its body fields with a double MD5 of those fields, the current time and a fixed suffix.
 */
package com.quaneno.three.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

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

public class FindPassWordActivity extends BaseActivity{
	

	/**
	 * Fields marked with ViewInject are bound to layout views by xUtils, presumably in
	 * BaseActivity, before initParams and any click can reach them.
	 */
	@ViewInject(R.id.yi_find_et_phone)
	EditText find_et_phone;
	
	@ViewInject(R.id.yi_find_bt_getsmscode)
	Button find_bt_getsmscode;
	
	@ViewInject(R.id.yi_find_ll_verify)
	LinearLayout find_ll_verify;
	
	@ViewInject(R.id.yi_find_et_smscode)
	EditText find_et_smscode;
	
	@ViewInject(R.id.yi_tel_bt_find)
	Button tel_bt_find;
	
	@ViewInject(R.id.yi_find_et_passward)
	EditText find_et_passward;

	private String verify = "";
	private String mobile_phone = "";
	private String password = "";
	
	/**
	 * Set only by a successful code check and never cleared, so once the code is accepted every
	 * later submit tap skips straight to setPassword.
	 */
	private boolean is_verify_sure = false;
	
	@Override
	protected int getLayoutId() {
		return R.layout.layout_find_password;
	}
	

	/**
	 * xUtils binds this handler to the two buttons listed; any other view id falls through to
	 * default and does nothing.
	 */
	@OnClick({R.id.yi_find_bt_getsmscode,R.id.yi_tel_bt_find})
	 public void click(View view) {
		switch (view.getId()) {
		case R.id.yi_find_bt_getsmscode:
			//获取短信验证码
			getSmsCode();
			break;
		case R.id.yi_tel_bt_find:
			// Before the server accepts the code, the password field is not yet shown, so the
			// first taps must go to submitSmsCode.
			if(is_verify_sure){//手机号已经验证
				setPassword();
			}else{
				submitSmsCode();
			}
			break;
		default:
			break;
		}
	}

	private void setPassword() {
		// The phone is read again here, so whatever the field holds now is what is sent, not the
		// number that was checked.
		mobile_phone = find_et_phone.getText().toString().trim();
		if(TextUtils.isEmpty(mobile_phone)){
			Toast.makeText(this, "手机号为空！", Toast.LENGTH_SHORT).show();
			find_et_phone.requestFocus();
			return ;
		}
		password = find_et_passward.getText().toString().trim();
		if(TextUtils.isEmpty(password)){
			Toast.makeText(this, "密码为空！", Toast.LENGTH_SHORT).show();
			find_et_passward.requestFocus();
			return ;
		}
		String time = System.currentTimeMillis()+"";
		// The token is the MD5 of the MD5 of phone, password, time and the suffix joined in that
		// order; the same time string must go in the body, or the sent fields won't produce this
		// digest.
		String token = CommonUtil.md5(CommonUtil.md5(mobile_phone+password+time+"SALT_PLACEHOLDER"));
		RequestParams params = new RequestParams();
		params.addBodyParameter("mobile_phone", mobile_phone);
		params.addBodyParameter("time", time);
		params.addBodyParameter("password", password);
		params.addBodyParameter("token", token);
		//忘记密码
		LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.shop.example/index.php?m=api&c=sendmes&a=reset_pwd_phone", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(FindPassWordActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				int result = JsonParser.getResultCode(responseInfo.result);
				// Only result code 1 counts as success; the server message is shown either way,
				// and only success closes the screen.
				if(result == 1){//请求成功
					Toast.makeText(FindPassWordActivity.this, JsonParser.getResultMessage(responseInfo.result), Toast.LENGTH_SHORT).show();
					finish();
				}else{//请求失败
					Toast.makeText(FindPassWordActivity.this, JsonParser.getResultMessage(responseInfo.result), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
	}


	private void submitSmsCode() {
		mobile_phone = find_et_phone.getText().toString().trim();
		if(TextUtils.isEmpty(mobile_phone)){
			Toast.makeText(this, "手机号为空！", Toast.LENGTH_SHORT).show();
			find_et_phone.requestFocus();
			return ;
		}
		verify = find_et_smscode.getText().toString().trim();
		if(TextUtils.isEmpty(verify)){
			Toast.makeText(this, "验证码为空！", Toast.LENGTH_SHORT).show();
			find_et_smscode.requestFocus();
			return ;
		}
		String time = System.currentTimeMillis()+"";
		// Here the order is phone, time, code, then suffix; each request has its own order, and
		// changing it changes the digest.
		String token = CommonUtil.md5(CommonUtil.md5(mobile_phone+time+verify+"SALT_PLACEHOLDER"));
		RequestParams params = new RequestParams();
		params.addBodyParameter("mobile_phone", mobile_phone);
		params.addBodyParameter("time", time);
		params.addBodyParameter("verify", verify);
		params.addBodyParameter("token", token);
		//验证码验证
		LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.shop.example/index.php?m=api&c=sendmes&a=check_verify_out", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(FindPassWordActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				int result = JsonParser.getResultCode(responseInfo.result);
				if(result == 1){//请求成功
					// Swaps the code row for the password field and arms the flag, which moves the
					// submit button on to setPassword.
					find_ll_verify.setVisibility(View.GONE);
					find_et_passward.setVisibility(View.VISIBLE);
					is_verify_sure = true;
				}else{//请求失败
					Toast.makeText(FindPassWordActivity.this, JsonParser.getResultMessage(responseInfo.result), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void getSmsCode() {
		mobile_phone = find_et_phone.getText().toString().trim();
		if(TextUtils.isEmpty(mobile_phone)){
			Toast.makeText(this, "手机号为空！", Toast.LENGTH_SHORT).show();
			find_et_phone.requestFocus();
			return ;
		}
		// The button is disabled before the request goes out and is enabled again only by runnable
		// once limit_time reaches 0.
		find_bt_getsmscode.setClickable(false);
		// Resets the counter so a second countdown starts from 60 after an earlier one has ended.
		limit_time = 60;
		handler.post(runnable);
		
		String model = "find_pwd_temp";
		String time = System.currentTimeMillis()+"";
		String type = "2";
		String token = CommonUtil.md5(CommonUtil.md5(mobile_phone+model+time+type+"SALT_PLACEHOLDER"));
		RequestParams params = new RequestParams();
		params.addBodyParameter("mobile_phone", mobile_phone);
		params.addBodyParameter("model", model);
		params.addBodyParameter("time", time);
		params.addBodyParameter("type", type);
		params.addBodyParameter("token", token);
		//发送短信
		LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.shop.example/index.php?m=api&c=sendmes&a=send_mes", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(FindPassWordActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
				// The next tick of runnable sees 0 and re-enables the button at once, so a failed
				// send doesn't lock the user out for a minute.
				limit_time = 0;//可重新获取
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				int result = JsonParser.getResultCode(responseInfo.result);
				if(result == 1){//请求成功
					Toast.makeText(FindPassWordActivity.this, JsonParser.getResultMessage(responseInfo.result), Toast.LENGTH_SHORT).show();
				}else{//请求失败
					Toast.makeText(FindPassWordActivity.this, JsonParser.getResultMessage(responseInfo.result), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
	}
	

	@Override
	protected void initParams() {

	}
	
	
	Handler handler = new Handler();
	private int limit_time = 60;
	/**
	 * Each run shows the remaining seconds, counts down by one and posts itself again a second
	 * later; for example, starting from 60 it shows 60秒 down to 1秒, and the 61st run, about 60
	 * seconds in, sees 0 and restores the button.
	 */
	Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			if(limit_time > 0){
				find_bt_getsmscode.setText(limit_time + "秒");
				limit_time --;
				handler.postDelayed(this, 1000);
			}else{
				find_bt_getsmscode.setText("重新获取手机验证码");
				find_bt_getsmscode.setClickable(true);
			}
			
		}
	};
	
	@Override
	protected void onDestroy() {
		// Removes the pending tick so runnable doesn't touch the button of a destroyed activity.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}
	
	public static Intent newIntent(Context packageContext){
		Intent intent = new Intent(packageContext,FindPassWordActivity.class);
		return intent;
	}
	
	public void back(View view){
		finish();
	}
}
