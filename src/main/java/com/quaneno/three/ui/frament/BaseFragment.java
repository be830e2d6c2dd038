/*
 * Base for fragments. onCreateView inflates the subclass layout, injects annotated views from it
 * with xUtils and then calls initParams. Like BaseActivity, it shows alert and wait dialogs
 * through DialogMaker with itself as the callback and keeps the last one for dismissDialog. Unlike
 * BaseActivity, it does not register in ActivityStack.
 */
package com.quaneno.three.ui.frament;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.ViewUtils;
import com.quaneno.three.view.DialogMaker;

/**
 * Fragment基类：加载布局、注入控件、管理对话框
 */
public abstract class BaseFragment extends Fragment implements DialogMaker.DialogCallback {

	protected Context context;

	private Dialog dialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// context is null until onCreateView runs, so showing a dialog earlier passes DialogMaker
		// a null context.
		context = getActivity();
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(getLayoutId(), container, false);
		ViewUtils.inject(this, view);
		// Runs after injection and before the view is attached, so initParams sees injected fields
		// but not a laid-out view.
		initParams();
		return view;
	}

	/** 布局id */
	protected abstract int getLayoutId();

	/** 初始化参数 */
	protected abstract void initParams();

	public void showAlertDialog(String title, String msg, String[] buttonTexts, boolean isRespondCancel,
			boolean isDismissAfterClickBtn, Object tag) {
		// Only the latest dialog is kept, as in BaseActivity.
		dialog = DialogMaker.showCommonaAlertDialog(context, title, msg, buttonTexts, this, isRespondCancel,
				isDismissAfterClickBtn, tag);
	}

	public void showWaitDialog(String msg, boolean isRespondCancel, Object tag) {
		dialog = DialogMaker.showCommonWatiDialog(context, msg, this, isRespondCancel, tag);
	}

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
}
