// Stand-in for Umeng's update agent (com.umeng.update), whose service can't be had here: it never finds an update.
package com.umeng.update;

import android.content.Context;

/**
 * Umeng's real update(Context) asks Umeng's server and may show an update dialog.
 */
public class UmengUpdateAgent {

	/** 检查更新: 这里没有更新服务, 所以什么也不做 */
	public static void update(Context context) {
	}
}
