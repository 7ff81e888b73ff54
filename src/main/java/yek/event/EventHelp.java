package yek.event;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import yek.statistics.Statistics;
import yek.statistics.envent.ActivityFlipEvent;
import yek.statistics.envent.AppExitEvent;
import yek.statistics.envent.AppStartEvent;
import yek.statistics.envent.UserActionEvent;

/**
 * 行为统计入口。页面名（类名或伪页面名，"."换成"_"）和操作名通过同名字符串资源换成短整型Id；
 * 没有资源的名称不发送事件。
 */
public class EventHelp {

	private static Statistics statistics;

	/** 上一个页面Id（页面离开时记录） */
	private static short previousPageId;

	/** 当前页面Id（最近进入的页面） */
	private static short currentPageId;

	public static void setInstance(Context context,String ename,String ver,String sourcesId,String sourcesubId,boolean debugable){
		if(statistics==null)
			statistics=new Statistics(context.getApplicationContext(), debugable, ename, ver, sourcesId, sourcesubId);
	}

	public static void eventStartApp(Activity activity,String appVersion){
		SharedPreferences pref=activity.getSharedPreferences("sdk_statistics", Context.MODE_PRIVATE);
		int runNum=pref.getInt("runNum", 0)+1;
		pref.edit().putInt("runNum", runNum).commit();
		AppStartEvent event=new AppStartEvent(currentPageId);
		event.setRunNum(runNum);
		event.setAppVersion(appVersion==null?"":appVersion);
		statistics.sendEvent(event);
	}

	public static void eventExitApp(Activity activity,byte type){
		AppExitEvent event=new AppExitEvent(currentPageId);
		event.setState(type);
		statistics.sendEventImmediately(event);
	}

	public static void eventDirect(Activity activity,String parm){
		eventDirect(activity, parm, activity.getClass().getName());
	}

	public static void eventDirect(Activity activity,String parm,String pageName){
		Short pageId=getId(activity, pageName);
		if(pageId==null)
			return;
		ActivityFlipEvent event=new ActivityFlipEvent(previousPageId);
		event.setActivityId(pageId);
		event.setExtendParam(parm);
		currentPageId=pageId;
		statistics.sendEvent(event);
	}

	public static void setPreviousActivitytId(Activity activity){
		setPreviousActivitytId(activity, activity.getClass().getName());
	}

	public static void setPreviousActivitytId(Activity activity,String pageName){
		Short id=getId(activity, pageName);
		if(id!=null)
			previousPageId=id;
	}

	public static void eventClick(Activity activity,String parm){
		click(parm, (short)0);
	}

	public static void eventClick(Activity activity,String parm,String operateName){
		Short operateId=getId(activity, operateName);
		if(operateId!=null)
			click(parm, operateId);
	}

	private static void click(String parm,short operateId){
		UserActionEvent event=new UserActionEvent(currentPageId);
		event.setOperateId(operateId);
		event.setExtendParam(parm);
		statistics.sendEvent(event);
	}

	/** 名称对应的字符串资源值，没有该资源时为 null */
	private static Short getId(Context context,String name){
		int res=context.getResources().getIdentifier(name.replace('.', '_'), "string", context.getPackageName());
		return res==0?null:Short.valueOf(context.getString(res));
	}
}
