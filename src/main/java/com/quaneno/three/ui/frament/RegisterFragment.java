/*
 * Runs a registration screen with two forms, one by phone number with an SMS code and one by
 * email, each with its own cascading province, city and district spinners. Area lists come from a
 * local database table that is refreshed from the server at most once every five days. A refresh
 * runs on a worker thread and then hands control back through a Handler to fill the spinners. Both
 * forms write the shared province, city, district and password fields, and each register method
 * re-reads its own form's spinners before building the request. A successful registration stores
 * the login key and credentials and closes the login activity.
 */
package com.quaneno.three.ui.frament;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.quaneno.three.R;
import com.quaneno.three.app.LocalApplication;
import com.quaneno.three.db.AreaDao;
import com.quaneno.three.engine.JsonParser;
import com.quaneno.three.entity.AreaItemInfo;
import com.quaneno.three.ui.activity.LoginActivity;
import com.quaneno.three.util.ActivityStack;
import com.quaneno.three.util.CommonUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 类说明:注册页面<br>
 * 包名: com.quaneno.three.ui.frament <br>
 * 文件名: RegisterFragment.java
 */
public class RegisterFragment extends BaseFragment {
	/*==========控件===========*/
	//区域选择
	@ViewInject(R.id.yi_tel_address_province)
	Spinner tel_address_province;//省
	@ViewInject(R.id.yi_tel_address_city)
	Spinner tel_address_city;//城市
	@ViewInject(R.id.yi_tel_address_area)
	Spinner tel_address_area;//区域
	//手机号
	@ViewInject(R.id.yi_register_et_phone)
	EditText register_et_phone;
	//手机验证码
	@ViewInject(R.id.yi_register_et_smscode)
	EditText register_et_smscode;
	//获取注册验证码的按钮
	@ViewInject(R.id.yi_tel_register_bt_getsmscode)
	Button register_bt_getsmscode;
	//密码
	@ViewInject(R.id.yi_register_et_password)
	EditText register_et_password;
	
	//邮箱
	@ViewInject(R.id.yi_et_mail_fragment_register)
	EditText et_mail_fragment_register;
	//密码
	@ViewInject(R.id.yi_et_setpwd_mail_fragment_register)
	EditText et_setpwd_mail_fragment_register;
	//区域选择
	@ViewInject(R.id.yi_email_address_province)
	Spinner email_address_province;//省
	@ViewInject(R.id.yi_email_address_city)
	Spinner email_address_city;//城市
	@ViewInject(R.id.yi_email_address_area)
	Spinner email_address_area;//区域
	
	/**
	 * Tapping either switch label runs switchRegisterType, which decides which of the two
	 * containers below is visible.
	 */
	@ViewInject(R.id.yi_tv_change_register_email)
	TextView change_register_email;//切换到邮箱注册
	@ViewInject(R.id.yi_tv_change_register_tel)
	TextView change_register_tel;//切换到电话注册
	
	@ViewInject(R.id.ll_register_tel)
	LinearLayout ll_register_tel;//电话注册页面容器
	@ViewInject(R.id.ll_register_email)
	LinearLayout ll_register_email;//邮箱注册页面容器
	
	/*==========变量===========*/
	private String city;
	/**
	 * These ids are shared by the phone and email forms, so whichever spinner listener fired last
	 * decides the values until a register method re-reads the visible form.
	 */
	private String district;
	private String province;
	private String verify = "";
	/**
	 * Written by getSmsCode and by registerByTel, and read later inside the async success
	 * callback, so it holds the number from the latest tap.
	 */
	private String mobile_phone = "";
	/**
	 * Shared by both register paths; the success callbacks read it when they save the credentials,
	 * not the text field.
	 */
	private String password = "";
	
	//邮箱注册
	private String email;
	
	/*========省市区========*/
	private AreaDao dao = null;
	/**
	 * Adapter fields are rebuilt for each form, so after initAddressView they refer to the email
	 * form's adapters and lists.
	 */
	private ArrayAdapter<AreaItemInfo> mProvinceAdapter ;//省
	private ArrayAdapter<AreaItemInfo> mCityAdapter ;//城市
	private ArrayAdapter<AreaItemInfo> mDistrictAdapter ;//区域
	private List<AreaItemInfo> mProvinceRegionList;//省集合
	private List<AreaItemInfo> mCityRegionList;//城市集合
	private List<AreaItemInfo> mDistrictRegionList;//区域集合
	
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_register;
	}

	/**
	 * Loads the area spinners from the database when the last refresh is less than five days old,
	 * otherwise downloads fresh data first.
	 */
	@Override
	protected void initParams() {
		dao = new AreaDao(context);
		SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		// Defaults to 0 when no refresh has ever been saved, so the first launch always takes the
		// download branch.
		long last_update = sp.getLong("last_update", 0);
		long cur_time = System.currentTimeMillis();
		// The window is 1000*60*60*24*5 = 432,000,000 ms, which still fits in an int, so the
		// product does not overflow before being widened for the long comparison.
		if(cur_time - last_update < 1000 * 60 * 60* 24 * 5){
			//5天更新一次
			initAddressView();
		}else{
			refreshAddress();
		}
	}

	/**
	 * 加载地址数据
	 */
	private void initAddressView() {
		//注册以手机号注册为主
		//省
		mProvinceRegionList = dao.queryAllByParent("1");
		// Top-level provinces are the rows whose parent is "1". Each get(0) here needs a non-empty
		// list, so the table must hold at least one province, one city under it and one district
		// under that city.
		province = mProvinceRegionList.get(0).area_id;
		mProvinceAdapter = new ArrayAdapter<AreaItemInfo>(context, android.R.layout.simple_spinner_item, mProvinceRegionList);
		tel_address_province.setAdapter(mProvinceAdapter);
		//城市
		mCityRegionList = dao.queryAllByParent(province);
		city = mCityRegionList.get(0).area_id;
		mCityAdapter = new ArrayAdapter<AreaItemInfo>(context, android.R.layout.simple_spinner_item, mCityRegionList);
		tel_address_city.setAdapter(mCityAdapter);
		//区域
		mDistrictRegionList = dao.queryAllByParent(city);
		district = mDistrictRegionList.get(0).area_id;
		mDistrictAdapter = new ArrayAdapter<AreaItemInfo>(context, android.R.layout.simple_spinner_item ,mDistrictRegionList);
		tel_address_area.setAdapter(mDistrictAdapter);
		
		
		// Choosing a province rebuilds only the city list; the district list is refreshed when a
		// city is then chosen through the listener below.
		tel_address_province.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View v,
					int position, long id) {
				// The cast holds because every adapter in this class holds AreaItemInfo items.
				AreaItemInfo item = (AreaItemInfo) parent.getItemAtPosition(position);
				province = item.area_id;
				//城市
				mCityRegionList = dao.queryAllByParent(province);
				// A new adapter replaces the old one instead of updating it in place, so the city
				// spinner's earlier list is dropped.
				mCityAdapter = new ArrayAdapter<AreaItemInfo>(context, android.R.layout.simple_spinner_item, mCityRegionList);
				tel_address_city.setAdapter(mCityAdapter);
				mCityAdapter.notifyDataSetChanged();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		tel_address_city.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View v,
					int position, long id) {
				AreaItemInfo item = (AreaItemInfo) parent.getItemAtPosition(position);
				city = item.area_id;
				//区域
				mDistrictRegionList = dao.queryAllByParent(city);
				mDistrictAdapter = new ArrayAdapter<AreaItemInfo>(context, android.R.layout.simple_spinner_item, mDistrictRegionList);
				tel_address_area.setAdapter(mDistrictAdapter);
				mDistrictAdapter.notifyDataSetChanged();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		// Only records the district id; nothing further depends on it until registration.
		tel_address_area.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View v,
					int position, long id) {
				AreaItemInfo item = (AreaItemInfo) parent.getItemAtPosition(position);
				district = item.area_id;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		//邮箱注册
		//省
		mProvinceRegionList = dao.queryAllByParent("1");
		province = mProvinceRegionList.get(0).area_id;
		mProvinceAdapter = new ArrayAdapter<AreaItemInfo>(context, android.R.layout.simple_spinner_item, mProvinceRegionList);
		email_address_province.setAdapter(mProvinceAdapter);
		//城市
		mCityRegionList = dao.queryAllByParent(province);
		city = mCityRegionList.get(0).area_id;
		mCityAdapter = new ArrayAdapter<AreaItemInfo>(context, android.R.layout.simple_spinner_item, mCityRegionList);
		email_address_city.setAdapter(mCityAdapter);
		//区域
		mDistrictRegionList = dao.queryAllByParent(city);
		district = mDistrictRegionList.get(0).area_id;
		mDistrictAdapter = new ArrayAdapter<AreaItemInfo>(context, android.R.layout.simple_spinner_item ,mDistrictRegionList);
		email_address_area.setAdapter(mDistrictAdapter);
		
		
		email_address_province.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View v,
					int position, long id) {
				AreaItemInfo item = (AreaItemInfo) parent.getItemAtPosition(position);
				province = item.area_id;
				//城市
				mCityRegionList = dao.queryAllByParent(province);
				mCityAdapter = new ArrayAdapter<AreaItemInfo>(context, android.R.layout.simple_spinner_item, mCityRegionList);
				email_address_city.setAdapter(mCityAdapter);
				mCityAdapter.notifyDataSetChanged();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		email_address_city.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View v,
					int position, long id) {
				AreaItemInfo item = (AreaItemInfo) parent.getItemAtPosition(position);
				city = item.area_id;
				//区域
				mDistrictRegionList = dao.queryAllByParent(city);
				mDistrictAdapter = new ArrayAdapter<AreaItemInfo>(context, android.R.layout.simple_spinner_item, mDistrictRegionList);
				email_address_area.setAdapter(mDistrictAdapter);
				mDistrictAdapter.notifyDataSetChanged();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		email_address_area.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View v,
					int position, long id) {
				AreaItemInfo item = (AreaItemInfo) parent.getItemAtPosition(position);
				district = item.area_id;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	
	/**
	 * Created without a looper argument, so it runs on the thread that builds the fragment; the
	 * worker thread in refreshAddress posts here so that spinner work happens on that thread.
	 */
	private Handler data_handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			dismissDialog();
			initAddressView();
		}
		
	};
	
	/**
	 * Downloads the full area list, replaces the database table and then loads the spinners; a
	 * failure or empty reply falls back to whatever data is already stored.
	 */
	private void refreshAddress() {
		showWaitDialog("正在更新数据", false, null);
		RequestParams params = new RequestParams();
		String  time = System.currentTimeMillis() + "";
		params.addBodyParameter("time", time);
		// The token is the MD5 of the MD5 of the time string followed by a fixed suffix, sent
		// alongside the time.
		String token1 = CommonUtil.md5(time + "SIGN_SALT_PLACEHOLDER");
		String token = CommonUtil.md5(token1);
		params.addBodyParameter("token", token);
		LocalApplication.getInstance().httpUtils
		.send(HttpMethod.POST, "http://www.farm-app.example/index.php?m=api&c=sendmes&a=get_address", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				dismissDialog();//取消进度框
				// Only loads spinners when stored provinces exist, since initAddressView reads the
				// first row of each list.
				if(dao.queryAllByParent("1").size() > 0){
					initAddressView();//更新失败时沿用已有的地址数据
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				// A result code of 1 means success; any other code, or an empty list, goes through
				// onFailure with the server's message.
				int result = JsonParser.getResultCode(info.result);
				if(result == 1){
					final List<AreaItemInfo> temp = JSON.parseArray(JsonParser.getData(info.result).getString("list"), AreaItemInfo.class);
					if(temp != null && temp.size() > 0){
						//将数据更新到数据库
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								// A fresh AreaDao is made on the worker thread for the
								// clear-and-insert rather than using the field.
								AreaDao dao = new AreaDao(context);
								// Clearing before inserting means the table holds only the newly
								// downloaded rows.
								dao.clear();
								dao.insert(temp);
								SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
								Editor editor = sp.edit();
								// Saved only after the insert finishes, so the five-day window
								// starts once the data is stored.
								editor.putLong("last_update", System.currentTimeMillis());
								editor.commit();
								// The dialog is dismissed by data_handler in this path, not by the
								// success callback.
								data_handler.sendEmptyMessage(0);
							}
						}).start();
						// Returning here keeps the good-data path from falling through to the
						// onFailure call below.
						return;
					}
				}
				onFailure(null, JsonParser.getResultMessage(info.result));
			}
			
		});
		
	}
	
	/**
	 * Toggles between the phone and email containers; exactly one is visible after each tap.
	 */
	@OnClick({R.id.yi_tv_change_register_email,R.id.yi_tv_change_register_tel})
	public void switchRegisterType(View view){
		switch (view.getId()) {
		case R.id.yi_tv_change_register_email:
			//切换成邮箱注册
			ll_register_email.setVisibility(View.VISIBLE);
			ll_register_tel.setVisibility(View.GONE);
			break;
		case R.id.yi_tv_change_register_tel:
			//切换到手机注册
			ll_register_email.setVisibility(View.GONE);
			ll_register_tel.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Routes the SMS-code, phone-register and email-register buttons to their methods by view id.
	 */
	@OnClick({R.id.yi_tel_register_bt_getsmscode,R.id.yi_tel_bt_register,R.id.bt_register_mail_fragment_register})
	public void click(View view){
		switch (view.getId()) {
			case R.id.yi_tel_register_bt_getsmscode:
				getSmsCode();
				break;
			case R.id.yi_tel_bt_register:
				registerByTel();
				break;
			case R.id.bt_register_mail_fragment_register:
				registerByEmail();
				break;
		}
	}

	/**
	 * 邮箱注册
	 */
	private void registerByEmail() {
		// Validates email and password in order, showing a toast and focusing the first empty or
		// short field, then sends the registration.
		email = et_mail_fragment_register.getText().toString().trim();
		if(TextUtils.isEmpty(email)){
			Toast.makeText(context, "邮箱不能为空", Toast.LENGTH_SHORT).show();
			et_mail_fragment_register.requestFocus();
			return;
		}
		password = et_setpwd_mail_fragment_register.getText().toString().trim();
		if(TextUtils.isEmpty(password)){
			Toast.makeText(context, "密码不能为空", Toast.LENGTH_SHORT).show();
			et_setpwd_mail_fragment_register.requestFocus();
			return;
		}else if(password.length() < 6){
			Toast.makeText(context, "密码至少为6位", Toast.LENGTH_SHORT).show();
			et_setpwd_mail_fragment_register.requestFocus();
			return;
		}
		//按邮箱表单所选的省市区注册
		if(email_address_area.getSelectedItem() != null){
			province = ((AreaItemInfo) email_address_province.getSelectedItem()).area_id;
			city = ((AreaItemInfo) email_address_city.getSelectedItem()).area_id;
			district = ((AreaItemInfo) email_address_area.getSelectedItem()).area_id;
		}
		String time = System.currentTimeMillis() + "";
		// The signed string joins the values in the alphabetical order of their parameter names
		// (city, district, email, password, province, time) plus the fixed suffix, then hashes
		// twice.
		String md51 = CommonUtil.md5(city + district + email+password+province+time+ "SIGN_SALT_PLACEHOLDER");
		String md52 = CommonUtil.md5(md51);
		//注册
		RequestParams params = new RequestParams();
		params.addBodyParameter("city", city);
		params.addBodyParameter("district", district);
		params.addBodyParameter("email", email);
		params.addBodyParameter("password", password);
		params.addBodyParameter("province", province);
		params.addBodyParameter("time", time);
		params.addBodyParameter("token", md52);
		LocalApplication.getInstance().httpUtils
		.send(HttpMethod.POST, "http://www.farm-app.example/index.php?m=api&c=sendmes&a=reg", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				dismissDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				int result = JsonParser.getResultCode(info.result);
				// On code 1 the login key comes from the top-level "data" field of the reply.
				if(result == 1){
					/**
                     * 获取登录key
                     */
					LocalApplication.getInstance().login_key = JSON.parseObject(info.result).getString("data");
					/**
					 * 友盟-登录时调用
					 */
					MobclickAgent.onProfileSignIn(email);
					//保存用户名和密码,自动登录
					LocalApplication.getInstance().username = email;
					// The credentials are kept both on the application object and in the "config"
					// preferences with the login flag set, which the comment above ties to
					// automatic login.
					LocalApplication.getInstance().password = password;
					SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
					Editor editor = sp.edit();
					editor.putBoolean("login", true);
					editor.putString("username", email);
					editor.putString("password", password);
					editor.commit();
					//关闭登录页面
					ActivityStack.getInstance().finishActivity(LoginActivity.class);
				}else{
					Toast.makeText(context, JsonParser.getResultMessage(info.result), Toast.LENGTH_SHORT).show();
				}
				// Runs for both success and error codes; an HTTP failure dismisses in onFailure
				// instead.
				dismissDialog();
			}
		});
	
	}

	/**
	 * 手机注册
	 */
	private void registerByTel() {
		/*===检测数据===*/
		mobile_phone = register_et_phone.getText().toString().trim();
		// Checks phone, SMS code and password in order; each failure stops with a toast and
		// focuses that field.
		if(TextUtils.isEmpty(mobile_phone)){
			Toast.makeText(context, "手机号为空！", Toast.LENGTH_SHORT).show();
			register_et_phone.requestFocus();
			return;
		}
		verify = register_et_smscode.getText().toString().trim();
		if(TextUtils.isEmpty(verify)){
			Toast.makeText(context, "验证码为空", Toast.LENGTH_SHORT).show();
			register_et_smscode.requestFocus();
			return;
		}
		password = register_et_password.getText().toString().trim();
		if(TextUtils.isEmpty(password)){
			Toast.makeText(context, "密码为空", Toast.LENGTH_SHORT).show();
			register_et_password.requestFocus();
			return;
		}else if(password.length() < 6){
			Toast.makeText(context, "密码至少为6位", Toast.LENGTH_SHORT).show();
			register_et_password.requestFocus();
			return;
		}
		// Shown only after validation, so an early return never leaves a dialog open.
		showWaitDialog("请稍后...", true, null);
		//按手机表单所选的省市区注册
		if(tel_address_area.getSelectedItem() != null){
			province = ((AreaItemInfo) tel_address_province.getSelectedItem()).area_id;
			city = ((AreaItemInfo) tel_address_city.getSelectedItem()).area_id;
			district = ((AreaItemInfo) tel_address_area.getSelectedItem()).area_id;
		}
		/*======注册=======*/
		RequestParams params = new RequestParams();
		params.addBodyParameter("province", province);
		params.addBodyParameter("city", city);
		params.addBodyParameter("district", district);
		params.addBodyParameter("mobile_phone", mobile_phone);
		params.addBodyParameter("password", password);
		String time = System.currentTimeMillis() + "";
		params.addBodyParameter("time", time);
		
		// The verify code joins the signed values; the string below follows alphabetical parameter
		// order: city, district, mobile_phone, password, province, time, verify.
		params.addBodyParameter("verify", verify);
		//加密
		String md5_1 = CommonUtil.md5(city + district + mobile_phone + password + province + time + verify + "SIGN_SALT_PLACEHOLDER");
		// Same double MD5 as the other requests, sent as the token.
		String md5_2 = CommonUtil.md5(md5_1);
		params.addBodyParameter("token", md5_2);
		LocalApplication.getInstance().httpUtils
		.send(HttpMethod.POST, "http://www.farm-app.example/index.php?m=api&c=sendmes&a=reg", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				dismissDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				
				int result = JsonParser.getResultCode(info.result);
				if(result == 1){
					/**
                     * 获取登录key
                     */
					LocalApplication.getInstance().login_key = JSON.parseObject(info.result).getString("data");
					/**
					 * 友盟-登录时调用
					 */
					MobclickAgent.onProfileSignIn(mobile_phone); 
					//保存用户名和密码,自动登录
					LocalApplication.getInstance().username = mobile_phone;
					LocalApplication.getInstance().password = password;
					SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
					Editor editor = sp.edit();
					editor.putBoolean("login", true);
					editor.putString("username", mobile_phone);
					editor.putString("password", password);
					editor.commit();
					//关闭登录页面
					ActivityStack.getInstance().finishActivity(LoginActivity.class);
				}else{
					Toast.makeText(context, JsonParser.getResultMessage(info.result), Toast.LENGTH_SHORT).show();
				}
				dismissDialog();
			}
		});
		
		
	}
	
	/*===========获取短信验证码的时间限制==========*/
	private int limit_time = 60;
	
	/**
	 * 获取注册验证码
	 */
	private void getSmsCode() {
		// Starts the 60-second countdown before the request is sent, so the button is locked even
		// while the request is still pending.
		mobile_phone = register_et_phone.getText().toString().trim();
		if(TextUtils.isEmpty(mobile_phone)){
			Toast.makeText(context, "手机号为空！", Toast.LENGTH_SHORT).show();
			register_et_phone.requestFocus();
			return;
		}
		
		//显示获取验证码次数限制
		register_bt_getsmscode.setClickable(false);//设置不可点击
		// Reset to 60 so a new countdown starts from the full value.
		limit_time = 60;
		// The first tick runs right away on the handler, showing "60秒".
		handler.post(runnable);
		
		//获取手机验证码
		RequestParams params = new RequestParams();
		params.addBodyParameter("mobile_phone", mobile_phone);
		// model "reg_temp" and type "1" are fixed for this request; the signed string joins
		// mobile_phone, model, time and type in that order, plus the suffix.
		String model = "reg_temp";
		params.addBodyParameter("model", model);
		String time = System.currentTimeMillis() + "";
		params.addBodyParameter("time", time);
		String type = "1";
		params.addBodyParameter("type", type);
		//加密
		String md5_1 = CommonUtil.md5(mobile_phone+model+time+type+"SIGN_SALT_PLACEHOLDER");
		String md5_2 = CommonUtil.md5(md5_1);
		params.addBodyParameter("token", md5_2);
		
		LocalApplication.getInstance().httpUtils
		.send(HttpMethod.POST, "http://www.farm-app.example/index.php?m=api&c=sendmes&a=send_mes", params, new RequestCallBack<String>(){

			@Override
			public void onFailure(HttpException erroe, String msg) {
				Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
				// Setting 0 makes the next tick take the else branch and re-enable the button,
				// within about one second.
				limit_time = 0;//可重新获取
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				int result = JsonParser.getResultCode(info.result);
				// Both branches show the server's message; the code only changes nothing else
				// here.
				if(result == 1){
					Toast.makeText(context, JsonParser.getResultMessage(info.result), Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(context, JsonParser.getResultMessage(info.result), Toast.LENGTH_SHORT).show();
				}
			}
			
		});
		
	}

	/**
	 * Drives the countdown by re-posting the runnable below each second on the thread that created
	 * the fragment.
	 */
	Handler handler = new Handler();
	/**
	 * 限制获取短信的次数
	 */
	Runnable runnable = new Runnable() {

		// Each tick shows the remaining seconds, decrements and re-posts after 1000 ms. From 60 it
		// shows 60 down to 1 over 60 ticks, and the tick about 60 seconds after the start finds 0
		// and restores the button.
		@Override
		public void run() {
			// Any value at or below 0 ends the loop, which is how onFailure's reset to 0 stops the
			// countdown early.
			if(limit_time > 0){
				register_bt_getsmscode.setText(limit_time+"秒");
				limit_time--;
				handler.postDelayed(this, 1000);//每秒循环一次
			}else{
				register_bt_getsmscode.setText("重新获取手机验证码");
				register_bt_getsmscode.setClickable(true);
			}
		}
	};
}
