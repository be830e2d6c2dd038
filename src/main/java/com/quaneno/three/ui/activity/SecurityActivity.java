/*
 * Security-center screen whose only bound row opens the password-editing screen through
 * EditPassWordActivity.newIntent; initParams needs no setup.
 */
package com.quaneno.three.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.lidroid.xutils.view.annotation.event.OnClick;
import com.quaneno.three.R;

public class SecurityActivity extends BaseActivity {

	@Override
	protected void initParams() {

	}

	@Override
	protected int getLayoutId() {
		return R.layout.layout_security_center;
	}

	/**
	 * The annotation binds only the edit-password row, so no bound view reaches the default
	 * branch.
	 */
	@OnClick({ R.id.yi_security_edit_password })
	public void click(View view) {
		switch (view.getId()) {
		case R.id.yi_security_edit_password:
			editPassword();
			break;
		default:
			break;
		}
	}

	private void editPassword() {
		Intent intent = EditPassWordActivity.newIntent(this);
		startActivity(intent);
	}

	public static Intent newIntent(Context context) {
		Intent intent = new Intent(context, SecurityActivity.class);
		return intent;
	}

	public void back(View view) {
		finish();
	}

}
