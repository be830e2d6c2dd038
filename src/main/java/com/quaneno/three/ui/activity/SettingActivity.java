/*
 * Settings screen that shows the image cache size and sends each settings row to another screen or
 * action. The profile, security and address rows first check the login_key held by the application
 * singleton, and a logged-out user goes to the login screen instead. Logging out clears that key
 * and the saved credentials, closes the tracked activities and opens the main screen afresh.
 */
package com.quaneno.three.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.quaneno.three.R;
import com.quaneno.three.app.LocalApplication;
import com.quaneno.three.cache.AsyncImageLoader;
import com.quaneno.three.util.ActivityStack;
import com.quaneno.three.util.ConstValues;

public class SettingActivity extends BaseActivity {

	@ViewInject(R.id.yi_setting_cache_size)
	TextView setting_cache_size;

	private long cacheSize = 0;

	@Override
	protected void initParams() {
		cacheSize = AsyncImageLoader.getInstance(this).getCacheSize();
		// Bytes become megabytes rounded to two decimals: 1,500,000 bytes is 1.4305 MB, times 100
		// is 143.05, rounded to 143, divided by 100f gives "1.43 M".
		setting_cache_size.setText(Math
				.round(cacheSize / 1024f / 1024f * 100) / 100f + " M");
	}

	@Override
	protected int getLayoutId() {
		return R.layout.layout_setting;
	}

	public static Intent newIntent(Context context) {
		Intent intent = new Intent(context, SettingActivity.class);
		return intent;
	}

	public void exitLogin(View view) {
		// An empty login_key is what editUser, securityCenter and mangerAddress test to treat the
		// user as logged out.
		LocalApplication.getInstance().login_key = "";
		
		SharedPreferences sp = getSharedPreferences("config",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("login", false);
		editor.putString("username", "");
		editor.putString("password", "");
		// commit writes the preferences synchronously, so the cleared login flag and credentials
		// are stored before the activities are finished.
		editor.commit();
		
		// Closes the activities held by ActivityStack, then starts MainActivity from this one.
		ActivityStack.getInstance().finishAllActivity();
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
	}

	@OnClick({ R.id.yi_setting_edit_user, R.id.yi_setting_security_center,
			R.id.yi_setting_manger_address, R.id.yi_setting_service_tel,
			R.id.yi_setting_feedback, R.id.yi_setting_help_center,
			R.id.yi_setting_clear_cache, R.id.yi_setting_version_info })
	public void click(View view) {
		switch (view.getId()) {
		case R.id.yi_setting_edit_user:
			editUser();
			break;
		case R.id.yi_setting_security_center:
			securityCenter();
			break;
		case R.id.yi_setting_manger_address:
			mangerAddress();
			break;
		case R.id.yi_setting_service_tel:
			serviceTel();
			break;
		case R.id.yi_setting_feedback:
			feedback();
			break;
		case R.id.yi_setting_help_center:
			helpCenter();
			break;
		case R.id.yi_setting_clear_cache:
			clearCache();
			break;
		case R.id.yi_setting_version_info:
			versionInfo();
			break;
		default:
			break;
		}
	}

	private void editUser() {
		Intent intent;
		// TextUtils.isEmpty treats both null and "" as logged out. The login intent gets 1 as its
		// second argument, as in the next two methods.
		if (TextUtils.isEmpty(LocalApplication.getInstance().login_key)) {
			intent = LoginActivity.newIntent(this, 1);
		} else {
			intent = UserInfoActivity.newIntent(this);
		}
		startActivity(intent);
	}

	private void securityCenter() {
		Intent intent;
		if (TextUtils.isEmpty(LocalApplication.getInstance().login_key)) {
			intent = LoginActivity.newIntent(this, 1);
		} else {
			intent = SecurityActivity.newIntent(this);
		}
		startActivity(intent);
	}

	private void mangerAddress() {
		Intent intent;
		if (TextUtils.isEmpty(LocalApplication.getInstance().login_key)) {
			intent = LoginActivity.newIntent(this, 1);
		} else {
			intent = AddressActivity.newIntent(this);
		}
		startActivity(intent);
	}

	private void serviceTel() {
		// ACTION_CALL places the call directly without a dialer step, and Android requires the
		// CALL_PHONE permission for it.
		Intent intent = new Intent(Intent.ACTION_CALL,
				Uri.parse("tel:" + ConstValues.SERVICE_TEL));
		startActivity(intent);
	}

	private void feedback() {
		startActivity(new Intent(this, FeedbackActivity.class));
	}

	private void helpCenter() {
	}

	private void clearCache() {
		// The dialog is shown and dismissed within this same call on the main thread, so
		// clearCache has returned before the label is reset.
		showWaitDialog("正在清理缓存", false, null);
		AsyncImageLoader.getInstance(this).clearCache();
		cacheSize = 0;
		// With cacheSize at zero the formula gives 0 / 100f, so the label reads "0.0 M".
		setting_cache_size.setText(Math
				.round(cacheSize / 1024f / 1024f * 100) / 100f + " M");
		dismissDialog();
	}

	private void versionInfo() {
	}

	public void back(View view) {
		finish();
	}

}
