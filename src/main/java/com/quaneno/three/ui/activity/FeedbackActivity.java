/*
 * Shows the feedback layout; it loads no data and sets up nothing.
 */
package com.quaneno.three.ui.activity;

import com.quaneno.three.R;

public class FeedbackActivity extends BaseActivity {

	@Override
	protected void initParams() {

	}

	@Override
	protected int getLayoutId() {
		return R.layout.layout_feedback;
	}
}
