/*
 * Runs a login screen with two modes: username and password, or phone number plus an SMS check
 * code, switched by sliding a highlight between two tabs. Each request is built on a worker thread
 * from Tools.getPostData plus a method name and parsed into a shared parser object; its outcome is
 * handled back on the UI thread. A successful login saves the user, then closes or opens the page
 * chosen by the launch extra "flag". When requestToParse does not return 1, the request is
 * recorded so positive() can rerun it. The check-code countdown lives in static fields of
 * Coo8Application and a static button reference, so it outlives any one instance of this screen.
 */
package com.cylelin;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cylelin.json.CheckcodeParse;
import com.cylelin.json.RegisterParse;
import com.cylelin.tools.CXShare;
import com.cylelin.tools.EventHelp;
import com.cylelin.tools.Tools;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.message.BasicNameValuePair;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity {
	/** 静态引用 */
	public static LoginActivity instance;

	/** 返回 */
	private Button backButton;
	/** 手机登录 */
	private TextView phLoginButton;
	/** 普通登录 */
	private TextView norLoginButton;
	/** 移动的背景 */
	private ViewGroup selected;

	/** 普通登录 */
	private RelativeLayout body01;
	/** 手机登录 */
	private RelativeLayout body02;

	/** 用户名 */
	private EditText userNameEditText;
	/** 密码 */
	private EditText passwordEditText;
	/** 登录 */
	private Button loginButton;
	/** 注册 */
	private Button registerButton;

	/** 手机号 */
	private EditText phNumEditText;
	/** 验证码 */
	private EditText phJiaoyanEditText;
	/** 获取验证码 */
	private static Button phYanzhengButton;
	/** 手机登录 */
	private Button phLoginSubmitButton;
	/** 手机快速注册 */
	private Button phLoginRegisterButton;

	/** 登录的方法标志 true是手机登录 **/
	private boolean loginMethdFlag = true;

	/** 公用的POST解析 */
	private RegisterParse mRegisterParse;
	/** 验证码的解析 */
	private CheckcodeParse mCheckcodeParse;

	/** 登录成功后的去向标志：0 直接关闭，1 进入交易中心，2 进入账户信息 */
	private int flag = 0;
	/** 保存获取验证码的手机号。用来校验获取验证码与登录时的手机号是否一致 */
	private String yanzhengNumFlag;

	/** 网络请求失败后，点击重试时要重新执行的请求 **/
	private int requsetFlag;

	/** 后台请求标志--用户登录 */
	private static final int REQUEST_LOGIN = 1;
	/** 后台请求标志--手机登录 */
	private static final int REQUEST_PHONE_LOGIN = 2;
	/** 后台请求标志--获取验证码 */
	private static final int REQUEST_GET_CODE = 3;

	@Override
	protected void doSelf() {

		// Both parsers are created once and reused by every request; mCheckcodeParse also holds
		// the code that phone login later compares with the user's input.
		mRegisterParse = new RegisterParse();
		mCheckcodeParse = new CheckcodeParse();
	}

	@Override
	protected void initSelfView() {

		// 初始化
		selected = (ViewGroup) findViewById(R.id.selected);
		backButton = (Button) findViewById(R.id.back_button);
		userNameEditText = (EditText) findViewById(R.id.username_edittext);
		passwordEditText = (EditText) findViewById(R.id.password_edittext);
		loginButton = (Button) findViewById(R.id.login_submit);
		registerButton = (Button) findViewById(R.id.goto_register);
		phLoginButton = (TextView) findViewById(R.id.loginbyph);
		norLoginButton = (TextView) findViewById(R.id.loginbynor);
		body01 = (RelativeLayout) findViewById(R.id.bady01);
		body02 = (RelativeLayout) findViewById(R.id.bady02);
		phNumEditText = (EditText) findViewById(R.id.ph_num_edittext);
		phJiaoyanEditText = (EditText) findViewById(R.id.ph_jiaoyan_edittext);
		phYanzhengButton = (Button) findViewById(R.id.ph_login_jiaoyan);
		phLoginSubmitButton = (Button) findViewById(R.id.ph_login_submit);
		phLoginRegisterButton = (Button) findViewById(R.id.ph_goto_register);
		// 设置监听
		backButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		phLoginButton.setOnClickListener(this);
		norLoginButton.setOnClickListener(this);
		phYanzhengButton.setOnClickListener(this);
		phLoginSubmitButton.setOnClickListener(this);
		phLoginRegisterButton.setOnClickListener(this);

		// loginMethdFlag starts true, so this first call slides the highlight to offset 0 and
		// shows the phone login body.
		choose();
	}

	@Override
	protected boolean hasNoToolBar() {
		return false;
	}

	@Override
	protected void loadXML() {
		setContentView(R.layout.login);
		// Without a "flag" extra the default is 2, so a successful login opens the account info
		// screen.
		flag = getIntent().getIntExtra("flag", 2);
		// The static instance points at the most recently loaded login screen.
		instance = this;
	}

	@Override
	protected void positive() {
		super.positive();
		// requsetFlag is set only in the branches where requestToParse did not return 1, so a
		// retry reruns whichever of the three requests last took that branch; any other value does
		// nothing.
		switch (requsetFlag) {
		case REQUEST_LOGIN:
			request();
			break;
		case REQUEST_PHONE_LOGIN:
			phRequest();
			break;
		case REQUEST_GET_CODE:
			getCode();
			break;
		default:
			break;
		}
	}

	/** 登录方式的切换 */
	private void choose() {

		if (loginMethdFlag) {

			doTranslateAnimation(selectedOffset, 0);
			selectedOffset = 0;
			body01.setVisibility(View.GONE);
			body02.setVisibility(View.VISIBLE);
		} else {

			// The highlight moves 160 density-independent units right, converted to pixels, e.g.
			// 320 px at density 2; selectedOffset keeps it as the start of the next slide.
			doTranslateAnimation(selectedOffset, (int) (dm.density * 160));
			selectedOffset = (int) (dm.density * 160);
			body01.setVisibility(View.VISIBLE);
			body02.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onClickClient(View v) {
		if (v == backButton) {
			finish();
		} else if (v == loginButton) {

			if (userNameEditText.getText().toString() == null
					|| userNameEditText.getText().toString().length() == 0) {

				errorContent = "用户名不能为空";
				alertDialog(false);
				userNameEditText.requestFocus();
				return;
			}

			// The minimum counts encoded bytes from getBytes, not characters; with Android's UTF-8
			// default a Chinese character counts as 3 bytes, so two of them pass.
			if (userNameEditText.getText().toString() != null
					&& userNameEditText.getText().toString().getBytes().length < 4) {

				errorContent = "用户名不够4位";
				alertDialog(false);
				userNameEditText.requestFocus();
				return;
			}

			if (passwordEditText.getText().toString() == null
					|| passwordEditText.getText().toString().length() == 0) {

				errorContent = "密码不能为空";
				alertDialog(false);
				passwordEditText.requestFocus();
				return;
			}

			if (passwordEditText.getText().toString() != null
					&& passwordEditText.getText().toString().getBytes().length < 6) {

				errorContent = "密码长度不够6位";
				alertDialog(false);
				passwordEditText.requestFocus();
				return;
			}

			request();

		} else if (v == registerButton) {
			Intent intent = getDefaultIntent(true);
			intent.setClass(this, RegisterActivity.class);
			intent.putExtra("flag", flag);
			// The "what" extra is false for this ordinary register button and true for the phone
			// register button below.
			intent.putExtra("what",false);
			startActivity(intent);
		} else if (v == phLoginButton) {

			// The mode changes only when it differs, so a repeated tap on the current tab does not
			// replay the slide.
			if (!loginMethdFlag) {
				loginMethdFlag = true;
				choose();
			}
		} else if (v == norLoginButton) {

			if (loginMethdFlag) {
				loginMethdFlag = false;
				choose();
			}
		} else if (v == phYanzhengButton && !Coo8Application.loginTimerRunning) {

			// Taps are ignored while the countdown runs. A number must be exactly 11 characters
			// starting with 1. Lengths of 0 and of 1 to 10 get their own messages, and a longer
			// number gets no response.
			if (phNumEditText.getText().length() == 11) {
				char firstChar = phNumEditText.getText().toString().charAt(0);
				if (!"1".equals(firstChar + "")) {
					errorContent = "请输入正确的手机号";
					alertDialog(false);
				} else {
					getCode();
				}
			} else if (phNumEditText.getText().length() == 0) {
				errorContent = "请输入手机号";
				alertDialog(false);
				phNumEditText.requestFocus();
			} else if (phNumEditText.getText().length() < 11) {
				errorContent = "手机号不足11位";
				alertDialog(false);
				phNumEditText.requestFocus();
			}
		} else if (v == phLoginSubmitButton) {

			// Lengths under 11 stop here; the else below means a number longer than 11 returns
			// without a message.
			if (phNumEditText.getText().length() < 11) {
				if (phNumEditText.getText().length() == 0) {
					errorContent = "请输入手机号";
				} else {
					errorContent = "手机号不足11位";
				}
				alertDialog(false);
				phNumEditText.requestFocus();
				return;
			}

			if (phNumEditText.getText().length() == 11) {
				char firstChar = phNumEditText.getText().toString().charAt(0);
				if (!"1".equals(firstChar + "")) {
					errorContent = "请输入正确的手机号";
					alertDialog(false);
					return;
				}
			} else {
				return;
			}

			// Login needs a code fetched first for the same number now entered, and the typed code
			// must equal the code kept in mCheckcodeParse from that fetch; only then is the
			// request sent.
			if (yanzhengNumFlag == null || yanzhengNumFlag.length() == 0) {
				errorContent = "请先获取验证码";
				alertDialog(false);
				phNumEditText.requestFocus();
				return;
			}

			if (!phNumEditText.getText().toString().equals(yanzhengNumFlag)) {
				errorContent = "与获取验证码的手机号不一致";
				alertDialog(false);
				phNumEditText.requestFocus();
				return;
			}

			if (phJiaoyanEditText.getText().length() == 0) {
				errorContent = "请输入验证码";
				alertDialog(false);
				phJiaoyanEditText.requestFocus();
				return;
			}

			if (!phJiaoyanEditText.getText().toString()
					.equals(mCheckcodeParse.code)) {
				errorContent = "验证码错误,请重新输入";
				alertDialog(false);
				phJiaoyanEditText.requestFocus();
				return;
			}
			phRequest();

		} else if (v == phLoginRegisterButton) {
			Intent intent = getDefaultIntent(true);
			intent.setClass(this, RegisterActivity.class);
			intent.putExtra("flag", flag);
			intent.putExtra("what",true);
			startActivity(intent);
		}
	}

	/**
	 * onStart and onPause only delegate to the base class.
	 */
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/** 移动背景当前所在的位置 */
	int selectedOffset = 0;

	/**
	 * 平移动画
	 * 
	 * @param fromX
	 *            现在的位置
	 * @param toX
	 *            转向的位置
	 */
	public void doTranslateAnimation(int fromX, int toX) {

		// Moves only along x; fillAfter keeps the highlight at toX after the 400 ms animation
		// instead of snapping back.
		TranslateAnimation animation = new TranslateAnimation(fromX, toX, 0,
				0);
		animation.setDuration(400);
		animation.setFillAfter(true);
		animation.setInterpolator(new AccelerateInterpolator());
		selected.startAnimation(animation);
	}

	/** 获取验证码 */
	private void getCode() {
		Tools.getExecutorService().execute(new Runnable() {

			@Override
			public void run() {
				// dialog() is called on the worker thread; every outcome below ends with
				// negative() on the UI thread.
				dialog();
				ArrayList<BasicNameValuePair> values = Tools
						.getPostData(LoginActivity.this);
				values.add(new BasicNameValuePair("method",
						"customer.getCheckCode"));
				values.add(new BasicNameValuePair("mobile", phNumEditText
						.getText().toString()));
				values.add(new BasicNameValuePair("type", "1"));
				// Only a result of 1 goes on to read the parsed status code; anything else takes
				// the retry branch.
				int result = Tools.requestToParse(LoginActivity.this, null,
						values, mCheckcodeParse, false, null);

				if (result == 1) {

					if (mCheckcodeParse.getStatusCode() == 200) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {

								// The number that received the code is remembered so phone login
								// can require the same number, and the 60-second countdown starts.
								yanzhengNumFlag = phNumEditText.getText()
										.toString();
								negative();
								errorContent = "获取校验码成功，请查收短信息";
								alertDialog(false);
								Toast.makeText(LoginActivity.this,
										"如果您在60秒内没有收到短信,请重新获取", Toast.LENGTH_SHORT)
										.show();
								timerMethd();

							}
						});

					} else {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								negative();
								errorContent = mCheckcodeParse.getDescription();
								alertDialog(false);
							}
						});

					}
				} else {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							negative();

							// Recording REQUEST_GET_CODE lets positive() fetch the code again for
							// the number then in the field.
							requsetFlag = REQUEST_GET_CODE;
							errorContent = "";
							alertDialog(true);
						}
					});
				}
			}
		});

	}

	/** 手机登录请求 */
	private void phRequest() {
		Tools.getExecutorService().execute(new Runnable() {

			@Override
			public void run() {
				dialog();
				ArrayList<BasicNameValuePair> values = Tools
						.getPostData(LoginActivity.this);
				values.add(new BasicNameValuePair("method",
						"customer.login.mobile"));
				values.add(new BasicNameValuePair("mobile", phNumEditText
						.getText().toString()));
				values.add(new BasicNameValuePair("checkcode",
						phJiaoyanEditText.getText().toString()));
				int result = Tools.requestToParse(LoginActivity.this, null,
						values, mRegisterParse, false, null);

				if (result == 1) {
					// errorContent is filled from the server description on the worker thread so
					// the non-200 branch can show it.
					errorContent = mRegisterParse.getDescription();

					if (mRegisterParse.getStatusCode() == 200) {

						runOnUiThread(new Runnable() {

							@Override
							public void run() {

								// On success the login event is logged and the user id and name
								// saved through CXShare, then flag picks the exit: 0 just closes,
								// 1 opens DealCentreActivity, 2 opens AcountInfoActivity, and any
								// other value leaves this screen open. With status 200 but
								// isSuccessful false, only negative() runs and nothing is shown.
								if (mRegisterParse.isSuccessful()) {
									EventHelp.eventClick(LoginActivity.this,
											mRegisterParse.getUserId(), "Login");
									CXShare.getInstance(LoginActivity.this)
											.saveLogin(
													mRegisterParse.getUserId(),
													mRegisterParse.mRegisterBean.name);

									if (LoginActivity.this.flag == 0) {
										finish();
									} else if (LoginActivity.this.flag == 1) {
										finish();

										Intent intent = getDefaultIntent(true);
										intent.setClass(LoginActivity.this,
												DealCentreActivity.class);
										// FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing
										// instance of the target forward instead of stacking a new
										// one.
										intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
										startActivity(intent);
									} else if (LoginActivity.this.flag == 2) {
										finish();
										Intent intent = getDefaultIntent(true);
										intent.setClass(LoginActivity.this,
												AcountInfoActivity.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
										startActivity(intent);
									}
								}
								negative();
							}
						});

					} else {

						runOnUiThread(new Runnable() {

							@Override
							public void run() {

								negative();
								alertDialog(false);
							}
						});

					}
				} else {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							// Recording REQUEST_PHONE_LOGIN lets positive() resend the phone login
							// with whatever the fields then hold.
							requsetFlag = REQUEST_PHONE_LOGIN;
							negative();
							errorContent = "";
							alertDialog(true);
						}
					});
				}

			}
		});
	}

	/** 点击获取验证码之后开始60秒倒计时，每100毫秒计数一次 */
	private void timerMethd() {

		// A timer is scheduled only when none is running, so calls during a countdown do nothing.
		if (!Coo8Application.loginTimerRunning) {

			if (Coo8Application.loginTimer == null) {
				Coo8Application.loginTimer = new Timer();
			}

			Coo8Application.loginTimer.schedule(new TimerTask() {

				@Override
				public void run() {

					// The running flag is set inside the first tick, which fires at once because
					// the delay is 0.
					Coo8Application.loginTimerRunning = true;

					// 计数加1
					Coo8Application.loginTicks++;

					System.out.println("倒计时  == " + Coo8Application.loginTicks);

					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// The static button reference lets the task update whichever screen
							// last assigned it; the null check skips the update when none has.
							if (LoginActivity.phYanzhengButton != null) {
								LoginActivity.phYanzhengButton
										.setBackgroundResource(R.drawable.long_button_002);
								// Ten ticks of 100 ms make one second, e.g. after 15 ticks 15 / 10
								// = 1 and the label shows 60 - 1 = 59.
								LoginActivity.phYanzhengButton
										.setText("请("
												+ (60 - (Coo8Application.loginTicks / 10))
												+ ")秒后在请求");
							}
						}
					});

					// At 600 ticks, 60 seconds, the timer is cancelled and all shared countdown
					// state is reset so the next fetch starts from zero; the button gets its
					// normal look and text back.
					if (Coo8Application.loginTicks == 600) {
						Coo8Application.loginTimer.cancel();
						Coo8Application.loginTimer = null;
						Coo8Application.loginTicks = 0;
						Coo8Application.loginTimerRunning = false;
						runOnUiThread(new Runnable() {

							@Override
							public void run() {

								if (LoginActivity.phYanzhengButton != null) {
									LoginActivity.phYanzhengButton
											.setBackgroundResource(R.drawable.long_button02);
									LoginActivity.phYanzhengButton
											.setText("获取校验码");
								}
							}
						});

					}
				}

			}, 0, 100);
		}
	}

	/** 普通登录请求 */
	private void request() {
		Tools.getExecutorService().execute(new Runnable() {

			@Override
			public void run() {
				dialog();
				ArrayList<BasicNameValuePair> values = Tools
						.getPostData(LoginActivity.this);
				// Sends username and password with method customer.login; the handling of the
				// result mirrors phRequest.
				values.add(new BasicNameValuePair("method", "customer.login"));
				values.add(new BasicNameValuePair("username", userNameEditText
						.getText().toString()));
				values.add(new BasicNameValuePair("password", passwordEditText
						.getText().toString()));
				int result = Tools.requestToParse(LoginActivity.this, null,
						values, mRegisterParse, false, null);

				if (result == 1) {
					errorContent = mRegisterParse.getDescription();
					if (mRegisterParse.getStatusCode() == 200) {

						runOnUiThread(new Runnable() {

							@Override
							public void run() {

								if (mRegisterParse.isSuccessful()) {
									EventHelp.eventClick(LoginActivity.this,
											mRegisterParse.getUserId(), "Login");
									CXShare.getInstance(LoginActivity.this)
											.saveLogin(
													mRegisterParse.getUserId(),
													mRegisterParse.mRegisterBean.name);

									if (LoginActivity.this.flag == 0) {
										finish();
									} else if (LoginActivity.this.flag == 1) {
										finish();

										Intent intent = getDefaultIntent(true);
										intent.setClass(LoginActivity.this,
												DealCentreActivity.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
										startActivity(intent);
									} else if (LoginActivity.this.flag == 2) {
										finish();

										Intent intent = getDefaultIntent(true);
										intent.setClass(LoginActivity.this,
												AcountInfoActivity.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
										startActivity(intent);
									}
								}
								negative();
							}
						});

					} else {

						runOnUiThread(new Runnable() {

							@Override
							public void run() {

								negative();
								alertDialog(false);
							}
						});

					}
				} else {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							// Recording REQUEST_LOGIN lets positive() resend with whatever
							// username and password the fields then hold.
							requsetFlag = REQUEST_LOGIN;
							negative();
							errorContent = "";
							alertDialog(true);
						}
					});
				}

			}
		});
	}
}
