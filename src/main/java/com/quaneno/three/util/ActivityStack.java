/*
 * Keeps the open activities in creation order. BaseActivity adds and removes them in onCreate and
 * onDestroy. Callers can finish every instance of one class, or all of them.
 */
package com.quaneno.three.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开的Activity栈
 */
public class ActivityStack {

	private static final ActivityStack instance = new ActivityStack();

	private final List<Activity> activities = new ArrayList<Activity>();

	public static ActivityStack getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/** 关闭该类的所有Activity */
	public void finishActivity(Class<?> cls) {
		// Loops over a copy, so removeActivity running during the loop cannot disturb the
		// iteration.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			// Matches the exact class; subclasses of cls are not finished.
			if (activity.getClass() == cls) {
				activity.finish();
			}
		}
	}

	/** 关闭所有Activity */
	public void finishAllActivity() {
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
	}
}
