/*
 * Handles the login screen: five clickable views route through one click handler to login,
 * password recovery, registration or a phone call to support. Login trims and checks both fields,
 * then posts the credentials with a millisecond timestamp and a double-MD5 token built from them.
 * On a result code of 1, the returned login key, username and password go into the application
 * singleton and the "config" preferences, and the login activity is closed. A wait dialog covers
 * the request and is dismissed on failure and on success.
 */
package com.quaneno.three.ui.frament;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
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
import com.quaneno.three.app.LocalApplication;
import com.quaneno.three.engine.JsonParser;
import com.quaneno.three.ui.activity.FindPassWordActivity;
import com.quaneno.three.ui.activity.LoginActivity;
import com.quaneno.three.util.ActivityStack;
import com.quaneno.three.util.CommonUtil;
import com.quaneno.three.util.ConstValues;
import com.umeng.analytics.MobclickAgent;

public class LoginFragment extends BaseFragment {
	
	@ViewInject(R.id.yi_login_et_username)
	EditText login_et_username;
	
	@ViewInject(R.id.yi_login_et_passward)
	EditText login_et_passward;
	
	@ViewInject(R.id.yi_tv_forget_psw)
	TextView tv_forget_psw;
	
	
	/**
	 * Hold the last trimmed input so the asynchronous success callback can store the same values
	 * that were sent.
	 */
	private String username = "";
	private String password = "";
	
	 @OnClick({R.id.yi_bt_login,R.id.yi_tv_forget_psw, R.id.yi_tv_register, R.id.yi_tv_service, R.id.yi_tv_find_psw})
	 public void ckick(View view){
		 switch(view.getId()){
		 case R.id.yi_bt_login://登陆
			 login();
			 break;
		 case R.id.yi_tv_forget_psw://忘记密码
		 case R.id.yi_tv_find_psw://找回密码
			 findPassword();
			 break;
		 case R.id.yi_tv_register://快速注册
			 // Registration reuses the host activity's own tab by clicking its tv_register view,
			 // so the host layout must contain that id or findViewById returns null.
			 getActivity().findViewById(R.id.tv_register).performClick();
			 break;
		 case R.id.yi_tv_service://联系客服
			 // ACTION_CALL dials at once rather than opening the dialer, so the app needs the
			 // CALL_PHONE permission.
			 startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + ConstValues.SERVICE_TEL)));
			 break;
		 default:
			 break;
		 }
	 }

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_login;
	}

	@Override
	protected void initParams() {
		
	}
	
	/**
	 * 跳转到找回密码界面
	 */
	private void findPassword(){
		Intent intent = FindPassWordActivity.newIntent(context);
		startActivity(intent);
	}
	
	/**
	 * 登录
	 */
	private void login(){
		// Username is checked before password, so only the first empty field gets a toast and
		// focus.
		username = login_et_username.getText().toString().trim();
		if(TextUtils.isEmpty(username)){
			Toast.makeText(context, "用户名为空", Toast.LENGTH_SHORT).show();
			login_et_username.requestFocus();
		}else{
			password = login_et_passward.getText().toString().trim();
			if(TextUtils.isEmpty(password)){
				Toast.makeText(context, "密码为空", Toast.LENGTH_SHORT).show();
				login_et_passward.requestFocus();
			}else{
				//提交登录
				showWaitDialog("登录中...", false, null);
				RequestParams params = new RequestParams();
				// The same time string is sent as a parameter and mixed into the token, so the
				// server can recompute it.
				String time = System.currentTimeMillis()+"";
				params.addBodyParameter("password", password);
				params.addBodyParameter("username", username);
				params.addBodyParameter("time", time);
				// For password "a", time "1000" and username "u", this is md5(md5("a1000u"
				// followed by the fixed suffix)).
				String token = CommonUtil.md5(CommonUtil.md5(password+time+username+"TOKEN_SALT_PLACEHOLDER"));
				params.addBodyParameter("token", token);
				LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.example/index.php?m=api&c=sendmes&a=login", params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						dismissDialog();
						Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Only code 1 counts as success; any other code shows the server's own
						// message.
						int result = JsonParser.getResultCode(responseInfo.result);
						if(result == 1){
							// The "data" field of the response becomes the login key kept for
							// later requests.
							LocalApplication.getInstance().login_key = JSON.parseObject(responseInfo.result).getString("data");
							MobclickAgent.onProfileSignIn(username);
							LocalApplication.getInstance().username = username;
							LocalApplication.getInstance().password = password;
							SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = sp.edit();
							editor.putBoolean("login", true);
							editor.putString("username", username);
							editor.putString("password", password);
							// commit writes synchronously, so the login flag is saved before the
							// activity closes.
							editor.commit();
							ActivityStack.getInstance().finishActivity(LoginActivity.class);
						}else{
							Toast.makeText(context, JsonParser.getResultMessage(responseInfo.result), Toast.LENGTH_SHORT).show();
						}
						// Runs after both branches, so the dialog is dismissed on success and on a
						// rejected login alike.
						dismissDialog();
					}
				});
			}
		}
	}
}
