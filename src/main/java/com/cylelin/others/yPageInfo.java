/*
 * Holds static page state: pageType, which yNetDownLoad.removeTast maps to the number of queued
 * downloads to keep, and lifecycle constants that run() compares with BaseActivity.pageState to
 * drop tasks.
 */
package com.cylelin.others;

/*
 * 用来保存当前页面的类型，下载任务队列根据页面类型决定保留的任务数量
 * */

public class yPageInfo {
	/**
	 * Left at 0, it matches no constant, so 10 tasks are kept.
	 */
	public static int pageType;
	public static final int ONE = 1;
	public static final int TWO = 2;
	public static final int THREE = 3;
	public static final int FOUR = 4;
	public static final int FIVE = 5;
	public static final int SIX = 6;
	public static final int SEVEN = 7;
	public static final int EIGHT = 8;
	public static final int NINE = 9;
	public static final int TEN = 10;
	public static final int ELEVEN = 11;
	public static final int TWELEV = 12;
	public static final int THIRTEEN = 13;
	public static final int FOURTEEN = 14;
	public static final int FIFTEEN = 15;

	public static final int onCreate = 1;
	public static final int onStart = 2;
	public static final int onRestart = 3;
	public static final int onResume = 4;
	public static final int onPause = 5;
	public static final int onStop = 6;
	public static final int onDestroy = 7;

}
