/*
 * A process-wide singleton holding two separate registries of live activities, which screens enter
 * and leave through their own lifecycle calls. Every finish loop iterates over a copy of its
 * collection, so removals during the loop cannot break the iteration.
 */
package com.talrivel.survey.b.android.renrato;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * 查勘模块的界面管理。
 * activityStack：界面在onCreate里自己用addActivity登记的那一批（一次业务流程中的各步），
 * finishAllActivity/finishActivity(Class)只关闭它们；
 * subActivities：BaseActivity登记的全部查勘界面，注销时用finishSubActivity全部关闭。
 */
public class AppManager {

	/**
	 * Created lazily under the class lock in getAppManager.
	 */
	private static AppManager instance;
	private final Stack<Activity> activityStack = new Stack<Activity>();
	private final List<Activity> subActivities = new ArrayList<Activity>();

	private AppManager() {
	}

	public static synchronized AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/** 添加到当前流程的界面栈 */
	public void addActivity(Activity activity) {
		// The stack holds each activity once; subActivities, filled by addSubActivity, has no such
		// check.
		if (!activityStack.contains(activity)) {
			activityStack.add(activity);
		}
	}

	/** BaseActivity创建时登记 */
	void addSubActivity(Activity activity) {
		subActivities.add(activity);
	}

	/** BaseActivity销毁时移除，不再持有 */
	void removeActivity(Activity activity) {
		activityStack.remove(activity);
		subActivities.remove(activity);
	}

	/** 关闭栈中指定类名的界面 */
	public void finishActivity(Class<?> cls) {
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			if (activity.getClass().equals(cls)) {
				// Matching uses exact class equality, so subclasses of cls are not finished.
				activityStack.remove(activity);
				activity.finish();
			}
		}
	}

	/** 关闭栈中所有界面 */
	public void finishAllActivity() {
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			activity.finish();
		}
		// Clearing drops the references at once, even before onDestroy has run for each finished
		// activity.
		activityStack.clear();
	}

	/** 关闭查勘模块所有界面（注销时） */
	public void finishSubActivity() {
		for (Activity activity : new ArrayList<Activity>(subActivities)) {
			activity.finish();
		}
		subActivities.clear();
		activityStack.clear();
	}
}
