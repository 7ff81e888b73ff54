/*
 * Shows the logged-in user's profile and lets them edit it, talking to the server through
 * Tools.requestToParse on the Tools executor. doSelf builds the sex chooser and calls requset,
 * which checks login, posts "getuserinfo", fills the fields and builds the birthday picker. The
 * edit button toggles editFlag: entering edit mode only unlocks the fields, and leaving it posts
 * "updateuserinfo". On an unsuccessful reply the fields are reset from the last profile held in
 * mSingleInfoParse. sexFlag and mSingleInfoParse are shared by the load, the update and the
 * dialogs, and results always reach the views through runOnUiThread.
 */
package com.cylelin;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylelin.json.SingleInfoParse;
import com.cylelin.others.MyRelativeLayout;
import com.cylelin.tools.CXShare;
import com.cylelin.tools.EventHelp;
import com.cylelin.tools.Tools;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class SingleInfoActivity extends BaseActivity {

	private Button backButton;
	private Button editButton;
	//设置是否处于编辑状态
	private boolean editFlag = false;
	private EditText nameEditText;
	private EditText likenameEditText;
	private EditText sexEditText;
	private EditText birthdayEditText;
	private EditText mobileEditText;
	private EditText phoneEditText;
	private RelativeLayout nameLayout;
	private RelativeLayout likenameLayout;
	private RelativeLayout mobileLayout;
	private RelativeLayout phoneLayout;
	private LinearLayout allEditLinear;
	private TextView userNameTextView;
	//非空
	private TextView redXing01;
	private TextView redXing02;
	private TextView redXing03;
	/**
	 * Always 1 (男) or 2 (女), starting at 1 until a profile loads. It is set by the sex dialog or
	 * from the stored sex, and sent to the server as "1" or "2".
	 */
	private byte sexFlag = 1;
	private AlertDialog sexAlertDialog;
	private RelativeLayout sexEditLayout;
	private RelativeLayout birthdayLayout;
	
	private SingleInfoParse mSingleInfoParse;
	/**
	 * Stays null until a profile loads and is built from its birthday. While it is null, taps on
	 * the birthday field do nothing.
	 */
	private DatePickerDialog datePicker;
	
	 
	
	/**
	 * allLayout reports its size changes so that bottomLayout can be hidden while the layout is
	 * shorter and shown again when it is not.
	 */
	private MyRelativeLayout allLayout;
	private RelativeLayout bottomLayout;
	
	/**
	 * A Handler with no Looper binds to the thread that creates it. As a field initializer that is
	 * the activity's main thread, so the visibility changes run there even though they are
	 * triggered from the resize callback.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what==1){
				bottomLayout.setVisibility(View.GONE);
			}else if(msg.what==2){
				bottomLayout.setVisibility(View.VISIBLE);
			}
		};
	};
	
	

	@Override
	protected void doSelf() {
		System.out.println(im);
		// One parse object is reused by both the load and the update, so its mSingleInfoBean is
		// the baseline the fields roll back to.
		mSingleInfoParse=new SingleInfoParse();
		// Built before requset so the chooser already exists when an edit-mode tap on the sex
		// field arrives.
		sexAlertDialog=new AlertDialog.Builder(this)
		.setTitle("请选择性别")
		.setItems(getResources().getStringArray(R.array.sex),sexOnClickListener)
		.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create();
		requset();
	}

	@Override
	protected void initSelfView() {
		backButton=(Button) findViewById(R.id.back_button);
		editButton=(Button) findViewById(R.id.edit_button);
		userNameTextView=(TextView) findViewById(R.id.username_textview);
		nameEditText=(EditText) findViewById(R.id.name_edittext);
		likenameEditText=(EditText) findViewById(R.id.likename_edittext);
		sexEditText=(EditText) findViewById(R.id.sex_edittext);
		birthdayEditText=(EditText) findViewById(R.id.birthday_edittext);
		mobileEditText=(EditText) findViewById(R.id.mobile_edittext);
		phoneEditText=(EditText) findViewById(R.id.phone_edittext);
		nameLayout=(RelativeLayout) findViewById(R.id.name_layout);
		likenameLayout=(RelativeLayout) findViewById(R.id.likename_layout);
		sexEditLayout=(RelativeLayout) findViewById(R.id.sex_layout);
		birthdayLayout=(RelativeLayout) findViewById(R.id.birthday_layout);
		mobileLayout=(RelativeLayout) findViewById(R.id.mobile_layout);
		phoneLayout=(RelativeLayout) findViewById(R.id.phone_layout);
		allEditLinear=(LinearLayout) findViewById(R.id.linear02);
		redXing01=(TextView) findViewById(R.id.redxing01);
		redXing02=(TextView) findViewById(R.id.redxing02);
		redXing03=(TextView) findViewById(R.id.redxing03);
		
		allLayout=(MyRelativeLayout) findViewById(R.id.all);
		bottomLayout=(RelativeLayout) findViewById(R.id.bottom);
		allLayout.setOnResizeListener(new MyRelativeLayout.OnResizeListener() {
			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
				// Any shrink in height posts 1, which hides the bottom bar. Growth or an unchanged
				// height posts 2, which shows it.
				if(h<oldh){
					handler.sendEmptyMessage(1);
				}else{
					handler.sendEmptyMessage(2);
				}
			}
		});
		backButton.setOnClickListener(this);
		editButton.setOnClickListener(this);
		nameLayout.setOnClickListener(this);
		likenameLayout.setOnClickListener(this);
		sexEditLayout.setOnClickListener(this);
		birthdayLayout.setOnClickListener(this);
		mobileLayout.setOnClickListener(this);
		phoneLayout.setOnClickListener(this);
		// The sex and birthday fields take clicks because they are edited through dialogs, not by
		// typing.
		sexEditText.setOnClickListener(this);
		birthdayEditText.setOnClickListener(this);
	}

	@Override
	protected boolean hasNoToolBar() {
		return false;
	}

	@Override
	protected void loadXML() {
		setContentView(R.layout.singleinfo);
	}

	@Override
	protected void onClickClient(View v) {
		if(v==backButton){
			finish();
		}else if(v==editButton){
			// Entering edit mode only changes the UI. The submit happens when the toggle returns
			// to false.
			editFlag=!editFlag;
			if(editFlag){
				editButton.setText("完成");
				allEditLinear.setBackgroundResource(R.drawable.shape_rounded_rectangle_selected);
				// Only these four fields become typeable. Sex and birthday stay non-focusable and
				// change only through the dialogs.
				nameEditText.setFocusableInTouchMode(true);
				likenameEditText.setFocusableInTouchMode(true);
				mobileEditText.setFocusableInTouchMode(true);
				phoneEditText.setFocusableInTouchMode(true);
				redXing01.setVisibility(View.VISIBLE);
				redXing02.setVisibility(View.VISIBLE);
				redXing03.setVisibility(View.VISIBLE);
			}else{
				editButton.setText("修改");
				allEditLinear.setBackgroundResource(R.drawable.shape_rounded_rectangle);
				nameEditText.setFocusableInTouchMode(false);
				likenameEditText.setFocusableInTouchMode(false);
				mobileEditText.setFocusableInTouchMode(false);
				phoneEditText.setFocusableInTouchMode(false);
				nameEditText.clearFocus();
				likenameEditText.clearFocus();
				sexEditLayout.clearFocus();
				birthdayEditText.clearFocus();
				mobileEditText.clearFocus();
				phoneEditText.clearFocus();
				redXing01.setVisibility(View.GONE);
				redXing02.setVisibility(View.GONE);
				redXing03.setVisibility(View.GONE);
				// The request runs on the executor, and the field texts are read there just before
				// the parameters are built.
				Tools.getExecutorService().execute(new Runnable() {
					@Override
					public void run() {
						dialog();
						final String name=nameEditText.getText().toString();
						final String nikename=likenameEditText.getText().toString();
						final String birthday=birthdayEditText.getText().toString();
						final String mobile=mobileEditText.getText().toString();
						final String phone=phoneEditText.getText().toString();
						ArrayList<BasicNameValuePair> nameValuePairs = Tools.getPostData(SingleInfoActivity.this);
						nameValuePairs.add(new BasicNameValuePair("method", "updateuserinfo"));
						nameValuePairs.add(new BasicNameValuePair("userid", CXShare.getInstance(SingleInfoActivity.this).getUserId()));
						nameValuePairs.add(new BasicNameValuePair("name", name));
						nameValuePairs.add(new BasicNameValuePair("Nikename", nikename));
						// sexFlag+"" yields "1" or "2", the same coding the load path reads back
						// from the bean.
						nameValuePairs.add(new BasicNameValuePair("Sex", sexFlag+""));
						nameValuePairs.add(new BasicNameValuePair("Birthday", birthday));
						nameValuePairs.add(new BasicNameValuePair("Mobile", mobile));
						nameValuePairs.add(new BasicNameValuePair("Phone", phone));
						//网络
						int responseValue=Tools.requestToParse(SingleInfoActivity.this, null, nameValuePairs, mSingleInfoParse,false,null);
						if(responseValue==1){
							if(mSingleInfoParse.getStatusCode()==200){
								// Returning here skips the negative call at the end of run, so
								// negative still runs only once on this path.
								if(mSingleInfoParse.mSingleInfoBean==null){
									negative();
									return;
								}
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										errorContent=mSingleInfoParse.getDescription();
										alertDialog(false);
										// On success the submitted values are copied into the
										// bean, so a later failed edit restores these values
										// rather than the older ones. On failure the fields are
										// overwritten with the bean, discarding the user's edits.
										if(mSingleInfoParse.isSuccessful()){
											//事件：用户ID|姓名|性别|生日|手机号|固定电话
											EventHelp.eventClick(SingleInfoActivity.this, mSingleInfoParse.getUserId()+"|"+name+"|"+(sexFlag==2?"女":"男")+"|"+birthday+"|"+mobile+"|"+phone,"ModificationInformation");
											mSingleInfoParse.mSingleInfoBean.name=name;
											mSingleInfoParse.mSingleInfoBean.nikename=nikename;
											mSingleInfoParse.mSingleInfoBean.sex=sexFlag+"";
											mSingleInfoParse.mSingleInfoBean.birthday=birthday;
											mSingleInfoParse.mSingleInfoBean.mobile=mobile;
											mSingleInfoParse.mSingleInfoBean.phone=phone;
										}else{
											//原来的
											nameEditText.setText(mSingleInfoParse.mSingleInfoBean.name);
											likenameEditText.setText(mSingleInfoParse.mSingleInfoBean.nikename);
											// Only a stored sex of "2" is 女 (2); every other value,
											// an empty one too, is 男 (1).
											sexFlag=(byte)("2".equals(mSingleInfoParse.mSingleInfoBean.sex)?2:1);
											sexEditText.setText(sexFlag==2?"女":"男");
											birthdayEditText.setText(mSingleInfoParse.mSingleInfoBean.birthday);
											mobileEditText.setText(mSingleInfoParse.mSingleInfoBean.mobile);
											phoneEditText.setText(mSingleInfoParse.mSingleInfoBean.phone);
										}
									}
								});
							}else{
								//失败
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										errorContent=mSingleInfoParse.getDescription();
										alertDialog(false);
										// Without a loaded profile there is nothing to roll back to.
										if(mSingleInfoParse.mSingleInfoBean==null){
											return;
										}
										// 原来的
										nameEditText.setText(mSingleInfoParse.mSingleInfoBean.name);
										likenameEditText.setText(mSingleInfoParse.mSingleInfoBean.nikename);
										sexFlag = (byte) ("2".equals(mSingleInfoParse.mSingleInfoBean.sex) ? 2 : 1);
										sexEditText.setText(sexFlag == 2 ? "女" : "男");
										birthdayEditText.setText(mSingleInfoParse.mSingleInfoBean.birthday);
										mobileEditText.setText(mSingleInfoParse.mSingleInfoBean.mobile);
										phoneEditText.setText(mSingleInfoParse.mSingleInfoBean.phone);
									}
								});
							}
						}else{
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									// On a transport failure the fields keep the user's edits,
									// since nothing is restored here.
									errorContent="网络异常";
									alertDialog(false);
								}
							});
						}
						// Reached after every branch except the null-bean return above.
						negative();
					}
				});
			}
		}else if(v==nameLayout||v==likenameLayout){
			//姓名、昵称行点击不做处理
		}else if(v==sexEditText){
			// Outside edit mode, taps on the sex field are ignored.
			if(editFlag){
				sexAlertDialog.show();
			}
		}else if(v==birthdayEditText){
			// The picker needs both edit mode and a loaded profile, because datePicker is only
			// created by a successful load.
			if(editFlag&&datePicker!=null){
				datePicker.show();
			}
		}
	}

	/**
	 * 重新请求一次
	 */
	@Override
	protected void positive() {
		super.positive();
		// Retrying re-runs the whole profile load, including the login check.
		requset();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * @方法功能描述 请求网络的方法
	 */
	private void requset() {
		Tools.getExecutorService().execute(new Runnable() {
			@Override
			public void run() {
				//未登陆
				if(!CXShare.getInstance(SingleInfoActivity.this).isLogin()){
					Intent intent=getDefaultIntent(true);
					intent.setClass(SingleInfoActivity.this, LoginActivity.class);
					startActivity(intent);
				}else{
					dialog();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Views are touched only on the UI thread, so the stored user name is
							// posted there.
							userNameTextView.setText(CXShare.getInstance(SingleInfoActivity.this).getUserName());
						}
					});
					ArrayList<BasicNameValuePair> nameValuePairs = Tools.getPostData(SingleInfoActivity.this);
					nameValuePairs.add(new BasicNameValuePair("method","getuserinfo"));
					nameValuePairs.add(new BasicNameValuePair("userid", CXShare.getInstance(SingleInfoActivity.this).getUserId()));
					int responseValue=Tools.requestToParse(SingleInfoActivity.this, null, nameValuePairs, mSingleInfoParse,false,null);
					if(responseValue==1){
						// A load counts as good only when the status is 200 and the reply is
						// successful. Any other case shows the server's description.
						if(mSingleInfoParse.getStatusCode()==200&&mSingleInfoParse.isSuccessful()){
							if(mSingleInfoParse.mSingleInfoBean==null){
								negative();
								return;
							}
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									nameEditText.setText(mSingleInfoParse.mSingleInfoBean.name);
									likenameEditText.setText(mSingleInfoParse.mSingleInfoBean.nikename);
									sexFlag=(byte)("2".equals(mSingleInfoParse.mSingleInfoBean.sex)?2:1);
									sexEditText.setText(sexFlag==2?"女":"男");
									birthdayEditText.setText(mSingleInfoParse.mSingleInfoBean.birthday);
									mobileEditText.setText(mSingleInfoParse.mSingleInfoBean.mobile);
									phoneEditText.setText(mSingleInfoParse.mSingleInfoBean.phone);
									System.out.println(mSingleInfoParse.mSingleInfoBean.birthday);
									// Dots are turned into dashes before splitting, so both
									// separators work. For example, "1990.5.9" becomes
									// ["1990","5","9"], which opens the picker at 1990, month
									// index 4, day 9.
									String[] strs=mSingleInfoParse.mSingleInfoBean.birthday.replace(".", "-").split("-");
									if(strs.length==3){
										datePicker=new DatePickerDialog(SingleInfoActivity.this, onDateSetListener, Integer.valueOf(strs[0]), Integer.valueOf(strs[1])-1, Integer.valueOf(strs[2]));
									}else{
										// If the birthday does not split into exactly three parts,
										// the picker opens at 1 January 1970 (month index 0).
										datePicker=new DatePickerDialog(SingleInfoActivity.this, onDateSetListener, 1970, 0, 1);
									}
								}
							});
							// Here negative is called on the worker thread, while the failure
							// branches call it on the UI thread.
							negative();
						}else{
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									negative();
									errorContent=mSingleInfoParse.getDescription();
									alertDialog(false);
								}
							});
						}
					}else{
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								negative();
								alertDialog(false);
							}
						});
					}
				}
			}
		});
	}
	
	private DatePickerDialog.OnDateSetListener onDateSetListener=new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// The picker's month is zero-based, so one is added. For example, 1990 with month 4
			// and day 9 is written as "1990.5.9", the format the load path can parse back.
			birthdayEditText.setText(year+"."+(monthOfYear+1)+"."+dayOfMonth);
		}
	};
	
	private DialogInterface.OnClickListener sexOnClickListener=new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Item 0 maps to 1 and 男, and item 1 maps to 2 and 女. Any other index leaves sexFlag
			// and the text unchanged.
			switch (which) {
			case 0:
				sexFlag=1;
				sexEditText.setText("男");
				break;
			case 1:
				sexFlag=2;
				sexEditText.setText("女");
			default:
				break;
			}
		}
	};
	
	InputMethodManager im;
}
