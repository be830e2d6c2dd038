/*
 * Base for activities. onCreate sets the subclass layout, injects annotated views with xUtils,
 * registers the activity in ActivityStack and then calls initParams. onDestroy unregisters it. The
 * class also shows alert and wait dialogs through DialogMaker, passing itself as the callback, and
 * keeps the last one shown so it can be dismissed. Subclasses override onButtonClicked and
 * onCancelDialog to react to them.
 */
package com.quaneno.three.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.lidroid.xutils.ViewUtils;
import com.quaneno.three.util.ActivityStack;
import com.quaneno.three.view.DialogMaker;

/**
 * Activity基类：设置布局、注入控件、管理对话框
 */
public abstract class BaseActivity extends FragmentActivity implements DialogMaker.DialogCallback {

	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before inject, or there are no views to inject.
		setContentView(getLayoutId());
		ViewUtils.inject(this);
		ActivityStack.getInstance().addActivity(this);
		// Called last, so subclasses can use injected views and rely on being registered.
		initParams();
	}

	@Override
	protected void onDestroy() {
		// Removed before super.onDestroy, so ActivityStack never holds an activity that has
		// finished destroying.
		ActivityStack.getInstance().removeActivity(this);
		super.onDestroy();
	}

	/** 布局id */
	protected abstract int getLayoutId();

	/** 初始化参数 */
	protected abstract void initParams();

	public void showAlertDialog(String title, String msg, String[] buttonTexts, boolean isRespondCancel,
			boolean isDismissAfterClickBtn, Object tag) {
		// Only the latest dialog is kept. Showing a second one replaces the reference, so
		// dismissDialog closes only the last one shown.
		dialog = DialogMaker.showCommonaAlertDialog(this, title, msg, buttonTexts, this, isRespondCancel,
				isDismissAfterClickBtn, tag);
	}

	public void showWaitDialog(String msg, boolean isRespondCancel, Object tag) {
		dialog = DialogMaker.showCommonWatiDialog(this, msg, this, isRespondCancel, tag);
	}

	/**
	 * Safe to call with no dialog or one already closed: both checks skip dismiss.
	 */
	public void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	public void onButtonClicked(Dialog dialog, int index, Object tag) {
	}

	@Override
	public void onCancelDialog(Dialog dialog, Object tag) {
	}

	/** 点击时的缩放动画 */
	public void startAnimation(View view) {
		// Scales to 90% around the view's centre in 100 ms, then the single reverse repeat brings
		// it back, about 200 ms in all.
		ScaleAnimation animation = new ScaleAnimation(1f, 0.9f, 1f, 0.9f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(100);
		animation.setRepeatCount(1);
		animation.setRepeatMode(Animation.REVERSE);
		view.startAnimation(animation);
	}
}
