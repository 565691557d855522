/*
 * Keeps a process-wide record of open activities so they can be finished together at logout or
 * exit. addActivity adds them to a weakly held set. exitAllActivity finishes each one and empties
 * the set, and exitClient does the same.
 */
package cn.melrivio.fyc.util;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * 记录打开的 Activity，退出登录或退出应用时一起关闭。
 */
public class CloseActivityClass {

	private static CloseActivityClass mInstance;

	/** 弱引用，已销毁的 Activity 会被自动回收 */
	private final Set<Activity> mActivities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());

	public static synchronized CloseActivityClass getInstance() {
		if (mInstance == null) {
			mInstance = new CloseActivityClass();
		}
		return mInstance;
	}

	public void addActivity(Activity activity) {
		mActivities.add(activity);
	}

	/**
	 * 关闭所有记录的 Activity
	 */
	public void exitAllActivity(Context context) {
		// Iterates over a copy, so calling finish() cannot change the set under the iterator.
		for (Activity activity : new ArrayList<Activity>(mActivities)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		mActivities.clear();
	}

	/**
	 * 退出应用：关闭所有 Activity。进程不杀，这样调用前刚启动的登录页（Alarmreceiver）仍然保留。
	 */
	public void exitClient(Context context) {
		exitAllActivity(context);
	}
}
