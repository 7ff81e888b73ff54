/*
 * Forwards page-click, page-direct, app start and exit events, and the analytics setup call, to
 * the yek.event.EventHelp methods of the same name. Each wrapper catches any Exception and only
 * prints it, so a failure inside the analytics library never reaches the calling activity.
 */
package com.cylelin.tools;

import android.app.Activity;
import android.content.Context;

public class EventHelp {

	public static void eventClick(Activity activity, String parm) {
		try {
			yek.event.EventHelp.eventClick(activity, parm);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 
	 * @param activity
	 * @param parm
	 * @param previousPageID 上一个页面的唯一id
	 */
	public static void eventClick(Activity activity, String parm,
			String previousPageID) {
		try {
			yek.event.EventHelp.eventClick(activity, parm, previousPageID);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void eventDirect(Activity activity, String parm) {
		try {
			yek.event.EventHelp.eventDirect(activity, parm);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void eventDirect(Activity activity, String parm,
			String previousActivity) {
		try {
			yek.event.EventHelp.eventDirect(activity, parm, previousActivity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The byte type is passed through unchanged; its meaning is defined by the library being
	 * called.
	 */
	public static void eventExitApp(Activity activity, byte type) {
		try {
			yek.event.EventHelp.eventExitApp(activity, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void eventStartApp(Activity activity, String uapi) {
		try {
			yek.event.EventHelp.eventStartApp(activity, uapi);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The overload without pageId leaves it to the library to take the id from the activity.
	 */
	public static void setPreviousActivitytId(Activity activity) {
		try {
			yek.event.EventHelp.setPreviousActivitytId(activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setPreviousActivitytId(Activity activity, String pageId) {
		try {
			yek.event.EventHelp.setPreviousActivitytId(activity, pageId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 *            上下文
	 * @param ename
	 *            项目的名称
	 * @param ver
	 *            客户端版本号：如2.0，3.0分支版本号
	 * @param sourcesId
	 *            渠道id
	 * @param sourcesubId
	 *            渠道子id
	 * @param debugable
	 *            是否调试模式
	 */
	public static void setInstance(Context context, String ename, String ver,
			String sourcesId, String sourcesubId, boolean debugable) {
		try {
			yek.event.EventHelp.setInstance(context, ename, ver, sourcesId,
					sourcesubId, debugable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
