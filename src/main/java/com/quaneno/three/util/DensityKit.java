/*
 * Converts dp to pixels using the display density of the context.
 */
package com.quaneno.three.util;

import android.content.Context;

/**
 * 屏幕密度换算
 */
public class DensityKit {

	/** dp转px */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds positive results to the nearest pixel. For example, 3 dp at density
		// 1.5 gives 4.5 + 0.5 = 5.
		return (int) (dpValue * scale + 0.5f);
	}
}
