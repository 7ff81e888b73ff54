/*
 * Application subclass holding process-wide static state (login and register tick counters with
 * their Timers, and the last activity) plus instance share fields. Its lifecycle overrides only
 * call super, except onLowMemory, which requests garbage collection first.
 */
package com.cylelin;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;

import java.util.Timer;

public class Coo8Application extends Application
{
	public static int loginTicks=0;
	public static boolean loginTimerRunning=false;
	public static Timer loginTimer;
	public static int registerTicks=0;
	 public static boolean registerTimerRunning=false;
	 public static Timer registerTimer;
	 public static Activity lastAct=null; //记住上一次activity
	 public Coo8Application(){
		
	}
	@Override
	public void onCreate()
	{
		super.onCreate();
	}
	@Override
	public void onLowMemory()
	{
		// System.gc only asks the VM to collect; it does not force a collection.
		System.gc();
		super.onLowMemory();
	}
	// 支撑程序的结束
    @Override
    public void onTerminate() {
            super.onTerminate();
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
    }
    /**
     * Instance fields, reachable through the activity's Application object.
     */
    public String productName;
    public String shareContent;
    public String shareImage;
}
