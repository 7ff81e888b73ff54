/*
 * Base class for the app's activity screens: onCreate sets up the window, registers the page with
 * MyActivityManager and records a density bucket in Constant.ScreanSize. It then runs a fixed
 * setup chain of baseInit, loadXML, initToolBar, initSelfView and doSelf. Pages with a toolbar get
 * a five-tab bottom bar whose highlighted tab comes from the shared static Tools.indexNum; onClick
 * offers each click to the toolbar handler first and passes the rest to onClickClient. The
 * lifecycle callbacks keep pageState and dialogState current, and dialogState gates the wait and
 * error dialogs so they are only shown while the page is in the foreground. On a top page the back
 * key asks before stopping the download service and ending the process.
 */
package com.cylelin;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylelin.others.MyActivityManager;
import com.cylelin.others.yRefresh;
import com.cylelin.others.yPageInfo;
import com.cylelin.tools.CXShare;
import com.cylelin.tools.Constant;
import com.cylelin.tools.EventHelp;
import com.cylelin.tools.Tools;

import java.util.List;

import yek.statistics.envent.AppExitEvent;

/**
 * Subclasses supply hasNoToolBar, loadXML, initSelfView, doSelf and onClickClient. initToolBar
 * finds the toolbar views by id right after loadXML, so the layout holding those ids must be in
 * place when loadXML returns.
 */
public abstract class BaseActivity extends Activity implements yRefresh,
		View.OnClickListener {
	/** 屏幕适配 */
	public static DisplayMetrics dm;//屏幕参数对象

	/**
	 * When true, the back key shows the exit confirmation instead of the default back handling.
	 */
	protected boolean isTopPage = false;// true==是首页，在返回键事件里用
	/**
	 * 当前导航index
	 */
	private int curIndexNum;

	/**
	 * page state 1:create 2:再次于前台 4:再次获得焦点 6:不在前台
	 */
	public int pageState;

	/**
	 * Extras of the launching intent; null when it had none, and not refreshed by onNewIntent.
	 */
	protected Bundle extras;
	/**
	 * Built on the UI thread by dialog() and cancelled by negative(); a new Dialog is created each
	 * time the previous one is no longer showing.
	 */
	protected Dialog waitDialog = null;
	/* 错误提示内容 */
	protected String errorContent = "";
	/**
	 * Opened in initToolBar for every page, whether or not it has a toolbar.
	 */
	protected SharedPreferences pref;

	/***********  底部导航 **************/
	protected View index;
	/**
	 * Tab containers that get this activity as click listener; all of these toolbar fields stay
	 * null when hasNoToolBar is true.
	 */
	protected View classify;
	protected View shopcar;
	protected View account;
	protected View more;
	/** 购物车数量 */
	protected TextView shopcar_num;

	/* 背景阴影 **/
	protected View indexbg;
	/**
	 * Only the selected tab's background is VISIBLE; the other four are GONE.
	 */
	protected View classifybg;
	protected View shopcarbg;
	protected View accountbg;
	protected View morebg;

	/* 字体变化 */
	protected TextView indextext;
	/**
	 * The selected tab's label is white and the other labels are color707070.
	 */
	protected TextView classifytext;
	protected TextView shopcartext;
	protected TextView accounttext;
	protected TextView moretext;

	/* 底部图片 */
	protected ImageView indeximage;
	/**
	 * choIndexNum only switches the chosen tab to its selected drawable; onStop is where all five
	 * go back to their normal drawables.
	 */
	protected ImageView classifyimage;
	protected ImageView shopcarimage;
	protected ImageView accountimage;
	protected ImageView moreimage;

	protected AlertDialog.Builder adb;

	/**
	 * The last error dialog shown, kept so alertDialog can skip opening a second one while it is
	 * still showing.
	 */
	protected AlertDialog ad;

	protected static final int ERROR = -333;
	protected static final int FAILURE = -222;
	protected static final int SUCCEED = -111;
	protected static final int UPDATE = -444;

	/**
	 * 全屏设置，子类可覆盖
	 * */
	public void isFullScreen() {

	}

	/**
	 * requestWindowFeature has to run before any content is set, which is why the window calls and
	 * the isFullScreen hook come before super.onCreate and loadXML.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 保持屏幕常亮
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 全屏显示
		isFullScreen();
		super.onCreate(savedInstanceState);
		pageState = yPageInfo.onCreate;
		MyActivityManager.getActivityManage().addActivity(this);
		// adapterResolution
		dm = Tools.getDisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Buckets are inclusive at 0.9 and 1.1: density 1.0 gives "1", 1.5 gives "2" and 0.75
		// gives "0".
		if (0.9 <= dm.density && dm.density <= 1.1)
			Constant.ScreanSize = "1";
		else if (dm.density > 1.1)
			Constant.ScreanSize = "2";
		else if (dm.density < 0.9)
			Constant.ScreanSize = "0";
		// baseInit has to set curIndexNum before initToolBar highlights it, and loadXML has to run
		// before initToolBar looks up the toolbar views.
		baseInit();
		loadXML();
		initToolBar();
		initSelfView();
		doSelf();
	}

	/**
	 * Returning true means the page has no bottom toolbar. Every toolbar field
	 * stays null then, and the toolbar code only runs when this returns false.
	 */
	protected abstract boolean hasNoToolBar();

	/**
	 * Empty default for yRefresh; subclasses override it to reload their data.
	 */
	@Override
	public void refresh(Object... param) {
	}

	@Override
	protected void onStart() {
		// Re-enables dialogs that onPause turned off.
		dialogState = true;
		pageState = yPageInfo.onStart;
		super.onStart();
	}

	@Override
	protected void onRestart() {
		// The page is matched by its fully qualified class name, so renaming or moving one of
		// these activities silently drops its toolbar highlight on restart. For toolbar pages,
		// choIndexNum dereferences toolbar views that are null when hasNoToolBar returns true.
		dialogState = true;
		if (this.getClass().getName().equals("com.cylelin.IndexActivity")) {
			Tools.indexNum = 1;
			curIndexNum = Tools.indexNum;
			choIndexNum(curIndexNum);
		} else if (this.getClass().getName().equals("com.cylelin.CategoryActivity")) {
			Tools.indexNum = 2;
			curIndexNum = Tools.indexNum;
			choIndexNum(curIndexNum);
		} else if (this.getClass().getName().equals("com.cylelin.ShopCartActivity")) {
			Tools.indexNum = 3;
			curIndexNum = Tools.indexNum;
			choIndexNum(curIndexNum);
		} else if (this.getClass().getName().equals("com.cylelin.AcountInfoActivity")) {
			Tools.indexNum = 4;
			curIndexNum = Tools.indexNum;
			choIndexNum(curIndexNum);
		} else if (this.getClass().getName().equals("com.cylelin.MoreActivity")) {
			Tools.indexNum = 5;
			curIndexNum = Tools.indexNum;
			choIndexNum(curIndexNum);
		}
		super.onRestart();
	}

	/**
	 * Runs when an existing instance is brought back, for example by the toolbar's
	 * FLAG_ACTIVITY_REORDER_TO_FRONT launches. getIntent and extras still hold the first intent
	 * because setIntent is not called.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		MyActivityManager.getActivityManage().pushActivity(this);
	}

	@Override
	protected void onResume() {

		dialogState = true;
		// Recounted every time the page comes to the front, so changes to the cart made on other
		// pages show in the badge.
		updateShopcarNum();
		overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
		pageState = yPageInfo.onResume;

		// Values are whole megabytes from integer division: 25,165,824 bytes logs as 24.
		Log.d("Coo8 Memory","可以使用的内存      ==  "+(Runtime.getRuntime().totalMemory()/1024/1024));
		Log.d("Coo8 Memory","空闲的内存      ==  "+(Runtime.getRuntime().freeMemory()/1024/1024));
		Log.d("Coo8 Memory","最大可以使用的内存      ==  "+(Runtime.getRuntime().maxMemory()/1024/1024));


		super.onResume();
	}

	/**
	 * 更新购物车数量
	 */
	protected void updateShopcarNum() {
		// The toolbar only exists when hasNoToolBar is false, so shopcar_num is null otherwise. A
		// count of 0 hides the badge, and any other value, including negatives, is shown as text.
		if (!hasNoToolBar()) {
			int shopnum = CXShare.getInstance(this).getShopCarSize();
			if (shopnum != 0) {
				shopcar_num.setText(shopnum + "");
				shopcar_num.setVisibility(View.VISIBLE);
			} else {
				shopcar_num.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onPause() {
		overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
		// Stores this page in the application class's static lastAct before it leaves the
		// foreground.
		Coo8Application.lastAct = this;
		// While false, dialog() and alertDialog do nothing, so nothing is shown over a page in the
		// background.
		dialogState = false;
		super.onPause();
	}

	@Override
	protected void onStop() {
		pageState = yPageInfo.onStop;
		// A toolbar click on this page highlights the target tab here before leaving. Resetting
		// all five tabs and reapplying curIndexNum makes the bar show this page's own tab when it
		// comes back.
		if (!hasNoToolBar()) {
			accounttext.setTextColor(getResources().getColor(
					R.color.color707070));
			classifytext.setTextColor(getResources().getColor(
					R.color.color707070));
			indextext.setTextColor(getResources().getColor(R.color.color707070));
			shopcartext.setTextColor(getResources().getColor(
					R.color.color707070));
			moretext.setTextColor(getResources().getColor(R.color.color707070));

			accountbg.setVisibility(View.GONE);
			classifybg.setVisibility(View.GONE);
			indexbg.setVisibility(View.GONE);
			shopcarbg.setVisibility(View.GONE);
			morebg.setVisibility(View.GONE);

			indeximage.setImageResource(R.drawable.home_menu_home_normal);
			classifyimage.setImageResource(R.drawable.home_menu_class_normal);
			shopcarimage
					.setImageResource(R.drawable.home_menu_shopping_normal);
			accountimage.setImageResource(R.drawable.home_menu_user_normal);
			moreimage.setImageResource(R.drawable.home_menu_more_normal);

			choIndexNum(curIndexNum);
		}
		System.gc();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Queued runOnUiThread tasks from dialog() and negative() check this flag, so they do
		// nothing once the page is being destroyed.
		dialogState = false;
		System.gc();
		super.onDestroy();
	}

	protected abstract void loadXML();

	protected abstract void initSelfView();

	protected abstract void doSelf();

	@Override
	public void onClick(View v) {
		// A click on one of the five tab ids always ends in the toolbar handler; any other view
		// goes to onClickClient.
		if (!onClickToolBarEvent(v))
			onClickClient(v);
	}

	protected abstract void onClickClient(View v);

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		if (isTopPage) {
			// On a top page the back press is consumed (flag true), so the page stays open until
			// the user picks an option in the dialog; the cancel button only closes the dialog.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				new AlertDialog.Builder(this)
						.setTitle("温馨提示")
						.setMessage("是否退出应用？")
						.setPositiveButton("退出",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
										/** 关闭后台下载的程序 */
										Intent it = new Intent(
												"com.cylelin.others.yNetDownLoad").setPackage(getPackageName());
										// Stops the download service using the same action string
										// that baseInit starts it with.
										stopService(it);
										finish();
										/** 统计退出app */
										try {
											EventHelp
													.eventExitApp(
															BaseActivity.this,
															AppExitEvent.App_ExitNormal);
										} catch (Exception e) {
										}
										MyActivityManager.getActivityManage()
												.removeAllActivity();
										// Ends the process after every page tracked by
										// MyActivityManager has been removed.
										System.exit(0);
									}
								}).setNegativeButton("取消", null).show();
				flag = true;
			} else
				flag = super.onKeyDown(keyCode, event);
		} else
			flag = super.onKeyDown(keyCode, event);
		return flag;
	}

	/**
	 * 点击导航button事件
	 * 
	 * @param v
	 * @return 是否为导航button
	 */
	private boolean onClickToolBarEvent(View v) {
		
		// Every case returns true once the tab was hit, even when the page is already showing, so
		// onClickClient never sees toolbar clicks. Tools.indexNum is set before getDefaultIntent,
		// so the target page reads it back from the indexNum extra. For example, tapping the cart
		// tab from the home page sends indexNum 3.
		boolean isEvent = false;
		
		switch (v.getId()) {
		case R.id.index:
			if (!getClass().equals(IndexActivity.class)) {
				Tools.indexNum = 1;
				accounttext.setTextColor(getResources().getColor(R.color.color707070));
				classifytext.setTextColor(getResources().getColor(R.color.color707070));
				indextext.setTextColor(getResources().getColor(R.color.white));
				shopcartext.setTextColor(getResources().getColor(R.color.color707070));
				moretext.setTextColor(getResources().getColor(R.color.color707070));
				indexbg.setVisibility(View.VISIBLE);
				accountbg.setVisibility(View.GONE);
				classifybg.setVisibility(View.GONE);
				shopcarbg.setVisibility(View.GONE);
				morebg.setVisibility(View.GONE);

				indeximage
						.setImageResource(R.drawable.home_menu_home_selected);
				Intent intent = getDefaultIntent(true);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.setClass(this, IndexActivity.class);
				startActivity(intent);
				MyActivityManager.getActivityManage().removeAllActivityExceptOne();
			}
			isEvent = true;
			break;
		case R.id.classify:
			// Unlike the other tabs, this one relaunches even from CategoryActivity itself. It
			// first calls backMethd on the live instance when its state is not 1, after setting
			// that state to 2.
			if(CategoryActivity.instance!=null&&CategoryActivity.instance.state!=1){		
				CategoryActivity.instance.state=2;
				CategoryActivity.instance.backMethd();
			}
			accounttext.setTextColor(getResources().getColor(R.color.color707070));
			classifytext.setTextColor(getResources().getColor(R.color.white));
			indextext.setTextColor(getResources().getColor(R.color.color707070));
			shopcartext.setTextColor(getResources().getColor(R.color.color707070));
			moretext.setTextColor(getResources().getColor(R.color.color707070));

			indexbg.setVisibility(View.GONE);
			accountbg.setVisibility(View.GONE);
			classifybg.setVisibility(View.VISIBLE);
			shopcarbg.setVisibility(View.GONE);
			morebg.setVisibility(View.GONE);

			classifyimage
					.setImageResource(R.drawable.home_menu_class_selected);
			Tools.indexNum = 2;
			Intent intent = getDefaultIntent(true);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.setClass(this, CategoryActivity.class);
			startActivity(intent);
			MyActivityManager.getActivityManage().removeAllActivityExceptOne();
			isEvent = true;
			break;
		case R.id.shopcar:
			// Starting the target page comes before removeAllActivityExceptOne in every tab case.
			if (!getClass().equals(ShopCartActivity.class)) {
				Tools.indexNum = 3;
				accounttext.setTextColor(getResources().getColor(R.color.color707070));
				classifytext.setTextColor(getResources().getColor(R.color.color707070));
				indextext.setTextColor(getResources().getColor(R.color.color707070));
				shopcartext.setTextColor(getResources().getColor(R.color.white));
				moretext.setTextColor(getResources().getColor(R.color.color707070));

				indexbg.setVisibility(View.GONE);
				accountbg.setVisibility(View.GONE);
				classifybg.setVisibility(View.GONE);
				shopcarbg.setVisibility(View.VISIBLE);
				morebg.setVisibility(View.GONE);

				shopcarimage
						.setImageResource(R.drawable.home_menu_shopping_selected);
				Intent intent2 = getDefaultIntent(true);
				intent2.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent2.setClass(this, ShopCartActivity.class);
				startActivity(intent2);
				MyActivityManager.getActivityManage().removeAllActivityExceptOne();
			}
			isEvent = true;
			break;
		case R.id.account:
			if (!getClass().equals(AcountInfoActivity.class)) {
				Tools.indexNum = 4;
				accounttext.setTextColor(getResources().getColor(R.color.white));
				classifytext.setTextColor(getResources().getColor(R.color.color707070));
				indextext.setTextColor(getResources().getColor(R.color.color707070));
				shopcartext.setTextColor(getResources().getColor(R.color.color707070));
				moretext.setTextColor(getResources().getColor(R.color.color707070));

				indexbg.setVisibility(View.GONE);
				accountbg.setVisibility(View.VISIBLE);
				classifybg.setVisibility(View.GONE);
				shopcarbg.setVisibility(View.GONE);
				morebg.setVisibility(View.GONE);

				accountimage
						.setImageResource(R.drawable.home_menu_user_selected);
				// A user who is not logged in goes to LoginActivity with flag 2 instead.
				// Tools.indexNum is still set to 4 and the account tab is still highlighted.
				if (!CXShare.getInstance(this).isLogin()) {
					Intent intent3 = getDefaultIntent(true);
					intent3.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent3.setClass(this, LoginActivity.class);
					intent3.putExtra("flag", 2);
					this.startActivity(intent3);
				} else {
					Intent intent4 = getDefaultIntent(true);
					intent4.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent4.setClass(this, AcountInfoActivity.class);
					this.startActivity(intent4);
				}
				MyActivityManager.getActivityManage().removeAllActivityExceptOne();
			}
			isEvent = true;
			break;

		case R.id.more:
			if (!getClass().equals(MoreActivity.class)) {
				Tools.indexNum = 5;
				accounttext.setTextColor(getResources().getColor(R.color.color707070));
				classifytext.setTextColor(getResources().getColor(R.color.color707070));
				indextext.setTextColor(getResources().getColor(R.color.color707070));
				shopcartext.setTextColor(getResources().getColor(R.color.color707070));
				moretext.setTextColor(getResources().getColor(R.color.white));

				indexbg.setVisibility(View.GONE);
				accountbg.setVisibility(View.GONE);
				classifybg.setVisibility(View.GONE);
				shopcarbg.setVisibility(View.GONE);
				morebg.setVisibility(View.VISIBLE);

				moreimage.setImageResource(R.drawable.home_menu_more_selected);
				Intent more = getDefaultIntent(true);
				more.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				more.setClass(this, MoreActivity.class);
				this.startActivity(more);
				MyActivityManager.getActivityManage().removeAllActivityExceptOne();
			}
			isEvent = true;
			break;
		}
		return isEvent;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * 基础初始化：启动下载服务，读取导航index
	 */
	private void baseInit() {
		// isServiceExisted matches running services' class names against the same string that is
		// used here as the intent action.
		if (!isServiceExisted(this, "com.cylelin.others.yNetDownLoad")) {
			Log.i("service", "======开启服务");
			Intent it = new Intent("com.cylelin.others.yNetDownLoad").setPackage(getPackageName());
			startService(it);
		}
		extras = getIntent().getExtras();
		if (extras != null) {
			// getInt returns 0 when the key is absent, and an extras bundle carrying 0 leaves no
			// tab highlighted, because choIndexNum has no case for 0.
			Tools.indexNum = extras.getInt("indexNum");
		}
		curIndexNum = Tools.indexNum;

	}

	/**
	 * 底部导航
	 */
	private void initToolBar() {
		// Opened before the hasNoToolBar check, so toolbar-less pages get it too.
		pref = this.getSharedPreferences("publicfile", Context.MODE_PRIVATE);
		if (!hasNoToolBar()) {
			indextext = (TextView) findViewById(R.id.indextext);
			classifytext = (TextView) findViewById(R.id.classifytext);
			shopcartext = (TextView) findViewById(R.id.shopcartext);
			accounttext = (TextView) findViewById(R.id.accounttext);
			moretext = (TextView) findViewById(R.id.moretext);

			indexbg = findViewById(R.id.indexbg);
			classifybg = findViewById(R.id.classifybg);
			shopcarbg = findViewById(R.id.shopcarbg);
			accountbg = findViewById(R.id.accountbg);
			morebg = findViewById(R.id.morebg);

			index = findViewById(R.id.index);
			classify = findViewById(R.id.classify);
			shopcar = findViewById(R.id.shopcar);
			account = findViewById(R.id.account);
			more = findViewById(R.id.more);

			indeximage = (ImageView) findViewById(R.id.indeximage);
			classifyimage = (ImageView) findViewById(R.id.classifyimage);
			shopcarimage = (ImageView) findViewById(R.id.shopcarimage);
			accountimage = (ImageView) findViewById(R.id.accountimage);
			moreimage = (ImageView) findViewById(R.id.moreimage);

			// The listener is this activity, so tab clicks reach onClickToolBarEvent through
			// onClick.
			index.setOnClickListener(this);
			classify.setOnClickListener(this);
			shopcar.setOnClickListener(this);
			account.setOnClickListener(this);
			more.setOnClickListener(this);
			shopcar_num = (TextView) findViewById(R.id.shopcar_num);

			choIndexNum(curIndexNum);
		}
	}

	/**
	 * Values 1 to 5 highlight home, category, cart, account and more; any other value, such as 0,
	 * changes nothing. Only the chosen tab is set, so the other tabs must already be in their
	 * normal state. It dereferences toolbar fields, so it must only run when hasNoToolBar is
	 * false.
	 */
	protected void choIndexNum(int num) {
		switch (num) {
		case 1:
			// 首页
			accounttext.setTextColor(getResources().getColor(R.color.color707070));
			classifytext.setTextColor(getResources().getColor(R.color.color707070));
			indextext.setTextColor(getResources().getColor(R.color.white));
			shopcartext.setTextColor(getResources().getColor(R.color.color707070));
			moretext.setTextColor(getResources().getColor(R.color.color707070));

			indexbg.setVisibility(View.VISIBLE);
			accountbg.setVisibility(View.GONE);
			classifybg.setVisibility(View.GONE);
			shopcarbg.setVisibility(View.GONE);
			morebg.setVisibility(View.GONE);
			indeximage.setImageResource(R.drawable.home_menu_home_selected);
			break;
		case 2:
			// 分类
			accounttext.setTextColor(getResources().getColor(R.color.color707070));
			classifytext.setTextColor(getResources().getColor(R.color.white));
			indextext.setTextColor(getResources().getColor(R.color.color707070));
			shopcartext.setTextColor(getResources().getColor(R.color.color707070));
			moretext.setTextColor(getResources().getColor(R.color.color707070));

			indexbg.setVisibility(View.GONE);
			accountbg.setVisibility(View.GONE);
			classifybg.setVisibility(View.VISIBLE);
			shopcarbg.setVisibility(View.GONE);
			morebg.setVisibility(View.GONE);

			classifyimage.setImageResource(R.drawable.home_menu_class_selected);
			break;
		case 3:
			// 购物车
			accounttext.setTextColor(getResources().getColor(R.color.color707070));
			classifytext.setTextColor(getResources().getColor(R.color.color707070));
			indextext.setTextColor(getResources().getColor(R.color.color707070));
			shopcartext.setTextColor(getResources().getColor(R.color.white));
			moretext.setTextColor(getResources().getColor(R.color.color707070));

			indexbg.setVisibility(View.GONE);
			accountbg.setVisibility(View.GONE);
			classifybg.setVisibility(View.GONE);
			shopcarbg.setVisibility(View.VISIBLE);
			morebg.setVisibility(View.GONE);

			shopcarimage.setImageResource(R.drawable.home_menu_shopping_selected);
			break;
		case 4:
			// 帐户
			accounttext.setTextColor(getResources().getColor(R.color.white));
			classifytext.setTextColor(getResources().getColor(R.color.color707070));
			indextext.setTextColor(getResources().getColor(R.color.color707070));
			shopcartext.setTextColor(getResources().getColor(R.color.color707070));
			moretext.setTextColor(getResources().getColor(R.color.color707070));

			indexbg.setVisibility(View.GONE);
			accountbg.setVisibility(View.VISIBLE);
			classifybg.setVisibility(View.GONE);
			shopcarbg.setVisibility(View.GONE);
			morebg.setVisibility(View.GONE);

			accountimage.setImageResource(R.drawable.home_menu_user_selected);

			break;
		case 5:
			// 更多
			accounttext.setTextColor(getResources().getColor(R.color.color707070));
			classifytext.setTextColor(getResources().getColor(R.color.color707070));
			indextext.setTextColor(getResources().getColor(R.color.color707070));
			shopcartext.setTextColor(getResources().getColor(R.color.color707070));
			moretext.setTextColor(getResources().getColor(R.color.white));

			indexbg.setVisibility(View.GONE);
			accountbg.setVisibility(View.GONE);
			classifybg.setVisibility(View.GONE);
			shopcarbg.setVisibility(View.GONE);
			morebg.setVisibility(View.VISIBLE);

			moreimage.setImageResource(R.drawable.home_menu_more_selected);
			break;
		}
	}

	/**
	 * With true the intent carries the current Tools.indexNum. With false it carries 0, which sets
	 * Tools.indexNum to 0 in the target's baseInit so no tab is highlighted.
	 */
	protected Intent getDefaultIntent(boolean isSameCate) {
		Intent intent = new Intent();
		if (isSameCate)
			intent.putExtra("indexNum", Tools.indexNum);
		else
			intent.putExtra("indexNum", 0);
		return intent;
	}

	/**
	 * 错误提示框
	 * 
	 * @param isError
	 *            =true,网不通，点击后重试； =false无内容
	 */
	protected void alertDialog(boolean isError) {
		// Does nothing while the page is paused or an earlier error dialog is still open.
		if (dialogState && (ad == null || !ad.isShowing())) {
			adb = new AlertDialog.Builder(this);
			adb.setTitle(R.string.errorTitle);
			// A non-empty errorContent overrides both default messages. With errorContent empty
			// and isError false, the dialog shows noContent and only the know button.
			if (errorContent != null && !errorContent.equals(""))
				adb.setMessage(errorContent);
			else if (isError)
				adb.setMessage(R.string.errorContent);
			else
				adb.setMessage(R.string.noContent);
			// The retry button is added only for isError, and it calls the positive hook.
			if (isError)
				adb.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						positive();
					}
				});
			adb.setNegativeButton(R.string.know, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					negative();
				}
			});
			// ad is the dialog returned by show(), which is what the isShowing check above tests.
			ad = adb.show();
		}
	}

	/**
	 * Hook for the retry button; empty by default.
	 */
	protected void positive() {
	}

	/**
	 * Posted to the UI thread because it may be called from a background thread, and the wait
	 * dialog belongs to the UI thread. An override that does not call super leaves the wait dialog
	 * open.
	 */
	protected void negative() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				if (dialogState && waitDialog != null) {
					waitDialog.cancel();
				}
			}
		});
	}

	/**
	 * Set true in onStart, onRestart, onResume and onActivityResult, and false in onPause and
	 * onDestroy.
	 */
	public boolean dialogState = true;

	/**
	 * The dialog is created on the UI thread, and the showing check is made again there, so two
	 * quick calls from other threads show one dialog.
	 */
	protected void dialog() {
		if (dialogState && (waitDialog == null || !waitDialog.isShowing())) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (dialogState && (waitDialog == null || !waitDialog.isShowing())) {
						LayoutInflater inflater = getLayoutInflater();
						View layout = inflater.inflate(R.layout.dialogview,
								null);

						View dialog_view = layout
								.findViewById(R.id.dialog_view);
						waitDialog = new Dialog(BaseActivity.this,
								R.style.MyFullHeightDialog);
						// Cancelable, so the back key or cancel() closes it, and the next dialog()
						// call builds a new one.
						waitDialog.setCancelable(true);
						waitDialog.setContentView(dialog_view);
						waitDialog.show();
					}
				}
			});
		}
	}

	/**
	 * 判断服务是否开启
	 * 
	 * @return
	 */
	public static boolean isServiceExisted(Context context, String className) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(android.content.Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for all running services without a cap.
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager
				.getRunningServices(Integer.MAX_VALUE);

		// An empty list means nothing matches, so the method returns false.
		if (serviceList.size() <= 0) {
			return false;
		}

		for (int i = 0; i < serviceList.size(); i++) {
			ActivityManager.RunningServiceInfo serviceInfo = serviceList.get(i);
			ComponentName serviceName = serviceInfo.service;
			Log.i("service", serviceName.getClassName());
			// The name must match exactly, including the package, and the first match returns
			// true.
			if (serviceName.getClassName().equals(className)) {
				return true;
			}
		}

		return false;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// onActivityResult arrives before onResume, so setting the flag here lets result handling
		// show dialogs straight away.
		dialogState = true;
		super.onActivityResult(requestCode, resultCode, data);
	}
}
