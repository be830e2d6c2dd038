/*
 * Holds state for the whole process: the login key and credentials, the selected main tab, and one
 * HttpUtils. These are reached through getInstance, which returns null until onCreate has run.
 */
package com.quaneno.three.app;

import android.app.Application;

import com.lidroid.xutils.HttpUtils;

/**
 * 全局Application，保存登录状态和网络请求工具
 */
public class LocalApplication extends Application {

	private static LocalApplication instance;

	/** 登录后服务器返回的key，未登录为空串 */
	public String login_key = "";
	public String username = "";
	public String password = "";
	/** 主界面当前选中的tab下标 */
	public int index = 0;
	/** 所有网络请求共用 */
	public HttpUtils httpUtils;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Created once here, so every caller that goes through getInstance shares this one
		// HttpUtils.
		httpUtils = new HttpUtils();
	}

	public static LocalApplication getInstance() {
		return instance;
	}
}
