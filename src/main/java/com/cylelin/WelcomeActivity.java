/*
 * Shows a full-screen splash, sets up the source id and statistics, trims the cache, and asks the
 * server whether a newer client exists before moving on. doSelf queues a delayed message 0 and
 * starts a thread. That thread either sets threadFlag and posts message 0, or shows an update
 * prompt and sets hasNew. handler opens CityActivity when no city id is stored and IndexActivity
 * otherwise, and actFlag makes that happen at most once. keyFlag, set from the server result,
 * decides whether declining or pressing back continues through message 1 or calls
 * removeAllActivity.
 */
package com.cylelin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.cylelin.json.UpDataParse;
import com.cylelin.others.DownloadAsyncTask;
import com.cylelin.others.MyActivityManager;
import com.cylelin.tools.CXShare;
import com.cylelin.tools.Constant;
import com.cylelin.tools.EventHelp;
import com.cylelin.tools.Tools;
import com.britenix.order.statics.OrderStatisticsYekLibrary;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

/**
 * 欢迎界面
 */
public class WelcomeActivity extends BaseActivity {

	/**
	 * Filled by the update thread and read later by the dialog callbacks on the UI thread for the
	 * message text and the download URL.
	 */
	private UpDataParse mUpDataParse;

	private AlertDialog mAlertDialog = null;

	private AlertDialog mDownloadDialog = null;

	/**
	 * Set by the update thread only when no update prompt is shown; message 0 navigates only once
	 * this is true.
	 */
	private boolean threadFlag = false;

	/**
	 * Set after an update prompt is scheduled, which keeps message 0 from navigating.
	 */
	private boolean hasNew = false;

	/**
	 * Guards navigation so only the first qualifying message 0 or 1 starts the next screen and
	 * finishes this one.
	 */
	private boolean actFlag = false;

	/**
	 * Holds 0 before any prompt, 1 when the server result is "1" and 2 when it is "2". On decline,
	 * download cancel or back, 1 continues and 2 calls removeAllActivity.
	 */
	private int keyFlag = 0;

	private SharedPreferences clearBuffFlag;

	private Thread updataThread;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Navigation waits for threadFlag, so it happens when the check finishes without an
			// update. For example, a check ending at 0.5 s navigates then, and the 2-second
			// message later finds actFlag set.
			case 0:
				if (threadFlag && !hasNew && !actFlag) {
					actFlag = true;
					Intent intent = getDefaultIntent(true);
					// An empty stored city id sends the user to city selection first.
					if("".equals(CXShare.getInstance(WelcomeActivity.this).getCityId())){
						intent.setClass(WelcomeActivity.this,
								CityActivity.class);
					}else{
						intent.setClass(WelcomeActivity.this,
								IndexActivity.class);
					}
					startActivity(intent);				
					finish();
				}
				break;
			// Message 1 skips the threadFlag and hasNew checks; it comes from the decline,
			// download-cancel and back paths when keyFlag is 1.
			case 1:
				if (!actFlag) {
					actFlag = true;
					Intent intent = getDefaultIntent(true);
					if("".equals(CXShare.getInstance(WelcomeActivity.this).getCityId())){
						intent.setClass(WelcomeActivity.this,
								CityActivity.class);
					}else{
						intent.setClass(WelcomeActivity.this,
								IndexActivity.class);
					}
					startActivity(intent);
					finish();
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void doSelf() {
		// Queued before the thread starts; see the message 0 case in handler.
		handler.sendEmptyMessageDelayed(0, 2000);
		mUpDataParse = new UpDataParse();
		updataThread = new Thread(new Runnable() {
			public void run() {
				ArrayList<BasicNameValuePair> postData = Tools
						.getPostData(WelcomeActivity.this);
				postData.add(new BasicNameValuePair("method",
						"sys.version.get"));
				postData.add(new BasicNameValuePair("client_ver","1.1.2"));
				int responseValue = Tools.requestToParse(
						WelcomeActivity.this, null, postData, mUpDataParse,
						false, null);
				setTheme(R.style.AppBGNothing);
				// An update is offered only when the request returns 1, the status is 200, the
				// parser reports success and the result is "1" or "2"; any other outcome counts as
				// no update.
				if (responseValue == 1
						&& mUpDataParse.getStatusCode() == 200
						&& mUpDataParse.isSuccessful()
						&& (mUpDataParse.mUpDataBean.result.equals("1") || mUpDataParse.mUpDataBean.result
								.equals("2"))) {
					if (mUpDataParse.mUpDataBean.result.equals("1")) {
						keyFlag = 1;
					} else if (mUpDataParse.mUpDataBean.result.equals("2")) {
						keyFlag = 2;
					}
					// The dialog is built on the UI thread, so the prompt is posted with
					// runOnUiThread while this worker carries on.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// 版本更新
							mAlertDialog = new AlertDialog.Builder(
									WelcomeActivity.this).create();
							mAlertDialog.setTitle("温馨提示");
							mAlertDialog
									.setMessage(mUpDataParse.mUpDataBean.message);
							mAlertDialog.setButton("更新",
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog,
												int which) {
											LayoutInflater inflater = (LayoutInflater) getSystemService(
													LAYOUT_INFLATER_SERVICE);
											ProgressBar progressBar = (ProgressBar) inflater
													.inflate(
															R.layout.progressbarlayout,
															null);
											// Pressing update hands the server's updateUrl and the
											// inflated progress bar to DownloadAsyncTask and
											// starts it; the progress dialog is shown afterwards.
											String url = mUpDataParse.mUpDataBean.updateUrl;
											final DownloadAsyncTask asyncTask = new DownloadAsyncTask(
													url, progressBar);
											asyncTask
													.execute(new String[] {});
											mDownloadDialog = new AlertDialog.Builder(
													WelcomeActivity.this)
													.create();
											mDownloadDialog.setTitle("温馨提示");
											mDownloadDialog
													.setMessage("正在下载,请等待...");
											mDownloadDialog
													.setView(progressBar);
											mDownloadDialog
													.setButton(
															"取消",
															new DialogInterface.OnClickListener() {

																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	// Cancel closes the task, then follows the same
																	// keyFlag rule as declining the prompt.
																	asyncTask
																			.close();
																	if (keyFlag == 2) {
																		MyActivityManager
																				.getActivityManage()
																				.removeAllActivity();
																	} else if (keyFlag == 1) {
																		handler.sendEmptyMessage(1);
																	}
																}
															});
											// show() is wrapped so that an exception from it is
											// only printed and does not stop the flow.
											try {
												mDownloadDialog.show();
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									});
							mAlertDialog.setButton2("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											if (keyFlag == 2) {
												MyActivityManager
														.getActivityManage()
														.removeAllActivity();
											} else if (keyFlag == 1) {
												handler.sendEmptyMessage(1);
											}
										}
									});
							try {
								mAlertDialog.show();
							} catch (Exception e) {
								e.printStackTrace();
							}
							mAlertDialog
									.setOnKeyListener(new DialogInterface.OnKeyListener() {

										@Override
										public boolean onKey(
												DialogInterface dialog,
												int keyCode, KeyEvent event) {
											// Back on the prompt follows the keyFlag rule;
											// returning false leaves the key to the dialog's
											// normal handling.
											if (keyCode == KeyEvent.KEYCODE_BACK) {
												if (keyFlag == 1) {
													handler.sendEmptyMessage(1);
												} else if (keyFlag == 2) {
													MyActivityManager
															.getActivityManage()
															.removeAllActivity();
												}
											}
											return false;
										}
									});
						}
					});
					// On this path threadFlag stays false, so no message 0 can navigate; only
					// message 1 or removeAllActivity ends the splash.
					hasNew = true;
				} else {
					threadFlag = true;
					handler.sendEmptyMessage(0);
				}
			}
		});
		updataThread.start();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back before any prompt (keyFlag 0) gets the default handling. Once a prompt exists, 2
		// calls removeAllActivity and 1 continues through message 1, both returning false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (keyFlag == 2) {
				MyActivityManager.getActivityManage().removeAllActivity();
				return false;
			} else if (keyFlag == 1) {
				handler.sendEmptyMessage(1);
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Static reference to the last created splash, set in loadXML.
	 */
	public static WelcomeActivity instance;

	@Override
	protected void initSelfView() {
		Log.i("welcome", "initSelfView before");
		// The source id is read from the clearBuffFlag preferences. When it is blank, it is loaded
		// from the assets with Tools.getSourcidByAsset and stored, so later launches reuse the
		// stored value.
		clearBuffFlag = getSharedPreferences("clearBuffFlag", 0);
		String soruceId = clearBuffFlag.getString("sourceid","");
		if(soruceId == null || "".equals(soruceId.trim())){
			Constant.SOURCEID = Tools.getSourcidByAsset(this);
			clearBuffFlag.edit().putString("sourceid", Constant.SOURCEID).commit();
		}else{
			Constant.SOURCEID = soruceId;
		}
		Log.i("welcome", "onResume before");
		clearCacheFile();
		EventHelp.setInstance(getApplicationContext(), "coo8","1.1.2",Constant.SOURCEID,Constant.SOURCEID, false);
		// A second asset read covers an empty value still left in Constant.SOURCEID after the step
		// above.
		if("".equals(Constant.SOURCEID)){
			Constant.SOURCEID = Tools.getSourcidByAsset(this);
		}
		// Statistics setup takes the stored user name and passes the same source id for both id
		// arguments.
		OrderStatisticsYekLibrary.setParameter(this,
				CXShare.getInstance(this).getUserName(), "coo8", "android",
				Constant.SOURCEID,Constant.SOURCEID, "1.1.2", "1.0",
				getString(R.string.order), getString(R.string.client),
				getString(R.string.time));		
		Log.i("welcome", "onResume order mid2");
	}

	@Override
	protected boolean hasNoToolBar() {
		return true;
	}

	@Override
	public void isFullScreen() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	protected void loadXML() {
		this.setContentView(R.layout.welcome);
		instance = this;
	}

	@Override
	protected void onClickClient(View v) {
	}

	@Override
	protected void onStop() {
		Log.i("welcome", "onResume order mid1");
		super.onStop();
	}

	@Override
	protected void onStart() {
		EventHelp.eventStartApp(this, "1.1.2");
		EventHelp.eventDirect(this, "");	
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		try{
		EventHelp.setPreviousActivitytId(this);
		}catch(Exception e){
			
		}
		super.onPause();
	}

	private void clearCacheFile() {
		// Without a network the alert is raised here, during view setup, and the cache is left
		// untouched.
		if (!Tools.isAccessNetwork(this)) {// 检测网络连接是否可用
			setTheme(R.style.AppBGNothing);
			errorContent = "您现在没有网络连接";
			alertDialog(false);
		} else {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// The size check and deletion run on a separate thread, so walking the cache
					// directory does not block the UI.
					File cacheFile = getCacheDir();
					long size = getFileSize(cacheFile);
					Log.i("SIZE",size+" before");
					// The threshold is 1024 * 1024 * 5 = 5,242,880 bytes; for example, 3 MiB of
					// files plus 2.5 MiB in a subfolder totals about 5.5 MiB and triggers
					// deletion.
					if(size > 1024 * 1024 * 5){
						deleteFiles(cacheFile);
					}	
				}
			}).start();
		}
	}

	/**
	 * Deletes every regular file under cacheFile, recursing into subfolders; the folders
	 * themselves are kept.
	 */
	protected void deleteFiles(File cacheFile) {
		File [] flist = cacheFile.listFiles();
		for(int i = 0;i < flist.length;i++){
			if(flist[i].isDirectory()){
				deleteFiles(flist[i]);
			}else{
				flist[i].delete();
			}
		}	
	}

	/**
	 * Sums the lengths of all regular files under cacheFile recursively; folder entries add
	 * nothing themselves.
	 */
	protected long getFileSize(File cacheFile) {
		long size = 0;
		File [] flist = cacheFile.listFiles();
		for(int i = 0;i < flist.length;i++){
			if(flist[i].isDirectory()){
				size += getFileSize(flist[i]);
			}else{
				size += flist[i].length();
			}
		}		
		return size;		
	}

}
