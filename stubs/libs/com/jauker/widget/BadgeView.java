// Stand-in for the BadgeView widget (com.jauker.widget): a small red count badge over a target view's top-right corner.
package com.jauker.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {

	public BadgeView(Context context) {
		super(context);
		float d = getResources().getDisplayMetrics().density;
		setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		setGravity(Gravity.CENTER);
		setMinWidth((int) (16 * d));
		setMinHeight((int) (16 * d));
		setPadding((int) (4 * d), 0, (int) (4 * d), 0);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.RED);
		bg.setCornerRadius(8 * d);
		setBackground(bg);
		setVisibility(GONE);
	}

	/** 把 target 换成一个同位置、同 LayoutParams 的 FrameLayout, 里面放 target 和角标 */
	public void setTargetView(View target) {
		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		parent.removeView(target);
		FrameLayout frame = new FrameLayout(getContext());
		parent.addView(frame, index, lp);
		frame.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		frame.addView(this);
	}

	/** 显示数量; 0 及以下不显示 */
	public void setBadgeCount(int count) {
		if (count <= 0) {
			setVisibility(GONE);
			return;
		}
		setText(String.valueOf(count));
		setVisibility(VISIBLE);
	}
}
