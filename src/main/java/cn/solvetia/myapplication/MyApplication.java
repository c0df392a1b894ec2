/*
 * An application singleton that records every screen that registers in onCreate, so that exit can
 * finish them all at once.
 */
package cn.solvetia.myapplication;

import android.app.Activity;
import android.app.Application;

import java.util.LinkedList;
import java.util.List;

/**
 * 全局Application：保存打开过的Activity，退出时统一关闭
 */
public class MyApplication extends Application {

	private static MyApplication instance;
	private List<Activity> activityList = new LinkedList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		// Set when the process starts, so getInstance returns null before this runs.
		instance = this;
	}

	public static MyApplication getInstance() {
		return instance;
	}

	// 添加Activity到容器中
	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	// 关闭所有Activity
	public void exit() {
		// Finishes each registered activity in the order it was added, then empties the list.
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}
}
