package com.cylelin.others;

import android.app.Activity;

import java.util.ArrayList;

/**
 * 已打开页面的登记表，按打开顺序排列，最后一个为当前页
 */
public class MyActivityManager {
	private static MyActivityManager instance;
	private final ArrayList<Activity> activities = new ArrayList<Activity>();
	/** removeAllActivityExceptOne 记下的最早页面，等带到前台的页面到来 */
	private Activity kept;

	public static synchronized MyActivityManager getActivityManage() {
		if (instance == null) {
			instance = new MyActivityManager();
		}
		return instance;
	}

	/**
	 * Registers a page as the newest. If removeAllActivityExceptOne ran, this arrival finishes
	 * every page except the kept one and this one, then clears the mark.
	 */
	public synchronized void addActivity(Activity activity) {
		purge();
		activities.add(activity);
		if (kept != null) {
			// Walk from the end so removing an entry does not shift entries not yet checked.
			for (int i = activities.size() - 1; i >= 0; i--) {
				if (activities.get(i) != kept && activities.get(i) != activity) {
					activities.remove(i).finish();
				}
			}
			kept = null;
		}
	}

	/** 去掉已结束的页面 */
	private void purge() {
		for (int i = activities.size() - 1; i >= 0; i--) {
			if (activities.get(i).isFinishing()) {
				activities.remove(i);
			}
		}
	}

	/** 复用的页面移到最上面 */
	public synchronized void pushActivity(Activity activity) {
		// Drop the old entry first so the page appears once, at the top.
		activities.remove(activity);
		addActivity(activity);
	}

	public synchronized void removeActivity(Activity activity) {
		activities.remove(activity);
		activity.finish();
	}

	/** 关闭当前页 */
	public synchronized void removeActivity() {
		purge();
		// Purge first so the newest unfinished page is the one closed.
		if (activities.size() > 0) {
			removeActivity(activities.get(activities.size() - 1));
		}
	}

	public synchronized void removeAllActivity() {
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();
	}

	/**
	 * 只留下最早打开且未结束的页面，和调用者随后带到前台（REORDER_TO_FRONT）的页面：
	 * 那个页面经 onCreate 或 onNewIntent 登记时，其余页面才关闭
	 */
	public synchronized void removeAllActivityExceptOne() {
		purge();
		if (activities.size() > 0) {
			kept = activities.get(0);
		}
	}
}
