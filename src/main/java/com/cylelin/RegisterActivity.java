/*
 * Registration screen with two modes: a phone number with an SMS check code, or a user name, email
 * and password. Two tabs switch between the modes, and a shared indicator slides under them.
 * Submit checks the active mode's fields locally; if all pass, it posts the form on the shared
 * executor through Tools.requestToParse and handles the parsed reply on the UI thread. A failed
 * network call records which request failed in requsetFlag, so positive() can rerun it from the
 * retry dialog. The 60-second resend countdown lives in static Coo8Application fields, so every
 * instance of this screen shares it.
 */
package com.cylelin;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cylelin.json.CheckcodeParse;
import com.cylelin.json.RegisterParse;
import com.cylelin.others.MyRelativeLayout;
import com.cylelin.tools.CXShare;
import com.cylelin.tools.EventHelp;
import com.cylelin.tools.Tools;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.message.BasicNameValuePair;

public class RegisterActivity extends BaseActivity {
	private Button backButton;
	private Button submitButton;

	private EditText userNameEditText;
	private EditText emailEditText;
	private EditText passwordEditText;
	private EditText repasswordEditText;

	private ImageView nikeImageView;
	private ImageView nikeImageView02;
	private TextView check_text;
	private TextView check_text02;

	// 网络失败重试时要执行的请求
	private int requsetFlag;
	// 注册成功后的跳转目标
	private int flag;
	private TextView phRegisterButton;
	private TextView norRegisterButton;
	/**
	 * Static, so the countdown, whose state is also static, updates the button bound by the most
	 * recent initSelfView; timerMethd checks it for null before each use.
	 */
	private static Button phYanzhengButton;
	private EditText phNumEditText;
	private EditText phJiaoyanEditText;
	/**
	 * True selects phone registration and false the normal form; loadXML sets it from the what
	 * extra, which defaults to false.
	 */
	private boolean registerFlag = true;

	// 用于判断用户验证的手机号是否与获取验证码的手机号一致
	private String yanzhengNumFlag;
	/**
	 * Tab indicator moved by doTranslateAnimation; selectedOffset holds its current x.
	 */
	private ViewGroup selected;
	private LinearLayout layout01;
	private LinearLayout layout02;

	private RegisterParse mRegisterParse;
	private CheckcodeParse mCheckcodeParse;

	@Override
	protected void doSelf() {
		// The two parsers are reused across requests and keep the last reply, so submit can later
		// compare the entered code with mCheckcodeParse.code.
		mRegisterParse = new RegisterParse();
		mCheckcodeParse = new CheckcodeParse();
	}

	@Override
	protected void initSelfView() {
		selected = (ViewGroup) findViewById(R.id.selected);
		backButton = (Button) findViewById(R.id.back_button);
		userNameEditText = (EditText) findViewById(R.id.username_edittext);
		emailEditText = (EditText) findViewById(R.id.email_edittext);
		passwordEditText = (EditText) findViewById(R.id.password_edittext);
		repasswordEditText = (EditText) findViewById(R.id.repassword_edittext);
		nikeImageView = (ImageView) findViewById(R.id.nike_check);
		nikeImageView02 = (ImageView) findViewById(R.id.nike_check02);
		
		submitButton = (Button) findViewById(R.id.register_submit_button);
		check_text = (TextView) findViewById(R.id.check_text);
		check_text02 = (TextView) findViewById(R.id.check_text02);
		phRegisterButton = (TextView) findViewById(R.id.registerbyph);
		norRegisterButton = (TextView) findViewById(R.id.registerbynor);
		phNumEditText = (EditText) findViewById(R.id.ph_num_edittext);
		phJiaoyanEditText = (EditText) findViewById(R.id.ph_jiaoyan_edittext);
		phYanzhengButton = (Button) findViewById(R.id.register_yanzheng_button);
		layout01 = (LinearLayout) findViewById(R.id.linear01);
		layout02 = (LinearLayout) findViewById(R.id.linear02);
		allLayout = (MyRelativeLayout) findViewById(R.id.all);
		bottomLayout = (RelativeLayout) findViewById(R.id.bottom);
		// A shrinking height, as when a soft keyboard takes space, posts message 1 to hide the
		// bottom bar, and any other resize posts 2 to show it; going through handler runs the
		// change after the current layout callback returns.
		allLayout.setOnResizeListener(new MyRelativeLayout.OnResizeListener() {
			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
				if (h < oldh) {
					handler.sendEmptyMessage(1);
				} else {
					handler.sendEmptyMessage(2);
				}
			}
		});
		choose();
		backButton.setOnClickListener(this);
		nikeImageView.setOnClickListener(this);
		nikeImageView02.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		check_text.setOnClickListener(this);
		check_text02.setOnClickListener(this);
		phRegisterButton.setOnClickListener(this);
		norRegisterButton.setOnClickListener(this);
		phYanzhengButton.setOnClickListener(this);
		userNameEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Snapshot of the text before each edit, so afterTextChanged can restore it.
				beforeS = s.toString();

			}

			@Override
			public void afterTextChanged(Editable s) {
				// An edit that adds a disallowed character, or pushes the byte length in the
				// default charset over 20, is undone by restoring beforeS with the cursor at the
				// end. In UTF-8 each Chinese character takes 3 bytes, so six fit (18) but a
				// seventh (21) is rejected. The setText call re-enters this watcher, and the
				// restored text passes both checks because it was already accepted.
				if (!checkUserName(s.toString())) {
					userNameEditText.setText(beforeS);
					userNameEditText.setSelection(userNameEditText.length());
				}
				if (s.toString().getBytes().length > 20) {

					userNameEditText.setText(beforeS);
					userNameEditText.setSelection(userNameEditText.length());
				}
			}
		});

	}

	private MyRelativeLayout allLayout;
	private RelativeLayout bottomLayout;
	private String beforeS;

	@Override
	protected boolean hasNoToolBar() {
		return false;
	}

	/**
	 * Phone mode puts the indicator at 0; normal mode puts it at 160 density-scaled pixels, for
	 * example 320 px at density 2.0. Animating from selectedOffset before updating it makes each
	 * slide start where the last one ended, and the check-code button shows only in phone mode.
	 */
	private void choose() {
		if (registerFlag) {
			doTranslateAnimation(selectedOffset, 0);
			selectedOffset = 0;
			layout01.setVisibility(View.GONE);
			layout02.setVisibility(View.VISIBLE);
			phYanzhengButton.setVisibility(View.VISIBLE);
		} else {
			doTranslateAnimation(selectedOffset, (int) (160 * dm.density));
			selectedOffset = (int) (160 * dm.density);
			layout01.setVisibility(View.VISIBLE);
			layout02.setVisibility(View.GONE);
			phYanzhengButton.setVisibility(View.GONE);

		}
	}

	@Override
	protected void loadXML() {
		setContentView(R.layout.register);
		// With no extras, flag 2 routes to the account info screen after success, and what false
		// opens the normal form.
		flag = getIntent().getIntExtra("flag", 2);
		registerFlag = getIntent().getBooleanExtra("what", false);
	}

	@Override
	protected void onClickClient(View v) {
		if (v == backButton) {
			finish();
		} else if (v == nikeImageView || v == check_text || v == check_text02
				|| v ==nikeImageView02) {
			// The agreement icons and texts of both forms all open the same treaty screen.
			Intent intent = getDefaultIntent(true);
			intent.setClass(RegisterActivity.this, TreatyActivity.class);
			startActivity(intent);
		}
		else if (v == submitButton) {
		
			
			// 手机注册
			if (registerFlag) {

				// Phone mode checks, in order: the length, a leading 1, that a code was requested,
				// that the number still matches the one the code went to, that a code was entered,
				// and that it equals the last parsed code. Only then does phRequset send anything.
				if (phNumEditText.getText().length() < 11) {
					if (phNumEditText.getText().length() == 0) {
						errorContent = "请输入手机号";
					} else {
						errorContent = "手机号不足11位";
					}
					alertDialog(false);
					phNumEditText.requestFocus();
				} else if (phNumEditText.getText().length() == 11) {
					char firstChar = phNumEditText.getText().toString().charAt(0);
					if (!"1".equals(firstChar + "")) {
						errorContent = "请输入正确的手机号";
						alertDialog(false);
					} else {
						if (yanzhengNumFlag == null
								|| yanzhengNumFlag.length() == 0) {
							errorContent = "请先获取验证码";
							alertDialog(false);
							phNumEditText.requestFocus();
						} else {
							if (!phNumEditText.getText().toString()
									.equals(yanzhengNumFlag)) {
								errorContent = "与获取验证码的手机号不一致";
								alertDialog(false);
								phNumEditText.requestFocus();
							} else {
								
								if (phJiaoyanEditText.getText().length() == 0) {
									errorContent = "请输入验证码";
									alertDialog(false);
									phJiaoyanEditText.requestFocus();
								} else {
									// Compared locally against mCheckcodeParse.code, the value
									// parsed from the last getCode reply; phRequset then sends the
									// code to the server as well.
									if (phJiaoyanEditText.getText().toString()
											.equals(mCheckcodeParse.code)) {
										phRequset();
									}else{
										errorContent = "验证码错误,请重新输入";
										alertDialog(false);
										phJiaoyanEditText.requestFocus();
									}
								}
							}
						}
					}
				}
			} else {
				// 普通注册
				if (userNameEditText.getText().toString() != null
						&& userNameEditText.getText().toString().length() != 0) {

					// Counts bytes rather than characters, so two Chinese characters (6 bytes in
					// UTF-8) already meet the minimum of 4.
					if (userNameEditText.getText().toString() != null
							&& userNameEditText.getText().toString().getBytes().length < 4) {
						errorContent = "用户名不够4位";
						alertDialog(false);
						userNameEditText.requestFocus();
						return;
					}

					if (emailEditText.getText().toString() != null
							&& emailEditText.getText().toString().length() != 0) {
						// The pattern allows surrounding whitespace and a word-character local
						// part with dot-joined segments that may hold hyphens. It also needs an
						// alphanumeric domain whose labels are joined by - or . and that ends in a
						// letters-only suffix. For example, a.b-c@mail-x.com matches while a@b
						// does not.
						if (emailEditText.getText().toString() != null
								&& !Pattern
										.matches(
												"^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$",
												emailEditText.getText()
														.toString())) {
							errorContent = "Email格式不正确";
							alertDialog(false);
							emailEditText.requestFocus();
							return;
						}
						if (passwordEditText.getText().toString() != null
								&& passwordEditText.getText().toString()
										.length() != 0) {
							// Also counted in bytes: "abc12" is 5 and is refused, and six ASCII
							// characters is the minimum.
							if (passwordEditText.getText().toString() != null
									&& passwordEditText.getText().toString()
											.getBytes().length < 6) {

								errorContent = "密码不够6位";
								alertDialog(false);
								passwordEditText.requestFocus();
								return;
							}
							if (repasswordEditText.getText().toString() != null
									&& passwordEditText
											.getText()
											.toString()
											.equals(repasswordEditText.getText()
													.toString())) {
								requset();
							} else {

								errorContent = "两次输入的密码不一致";
								alertDialog(false);
								repasswordEditText.requestFocus();
							}
						} else {
							errorContent = "密码不能为空";
							alertDialog(false);
							passwordEditText.requestFocus();
						}

					} else {
						errorContent = "Email不能为空";
						alertDialog(false);
						emailEditText.requestFocus();
					}
				} else {
					errorContent = "用户名不能为空";
					alertDialog(false);
					userNameEditText.requestFocus();
				}
			}
		} else if (v == phRegisterButton) {
			// Switching tabs acts only when the mode really changes, so a repeated tap does not
			// replay the slide.
			if (!registerFlag) {
				registerFlag = true;
				choose();
			}
		} else if (v == norRegisterButton) {
			if (registerFlag) {
				registerFlag = false;
				choose();
			}
		} else if (v == phYanzhengButton) {
			// 校验手机号
			if (phNumEditText.getText().length() == 11) {
				if (!Coo8Application.registerTimerRunning) {
					char firstChar = phNumEditText.getText().toString().charAt(0);
					if (!"1".equals(firstChar + "")) {
						errorContent = "请输入正确的手机号";
						alertDialog(false);
					} else {
						getCode();
					}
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
		}
	}

	@Override
	protected void positive() {
		// Retry handler. requsetFlag names the request whose network call failed: 1 for normal
		// registration, 2 for phone registration, 3 for the check code. It keeps its value after a
		// retry, and 0 means none was recorded.
		super.positive();
		switch (requsetFlag) {
		case 1:
			requset();
			break;
		case 2:
			phRequset();
			break;
		case 3:
			getCode();
			break;
		default:
			break;
		}
	}

	/**
	 * Created with the activity on the UI thread, so the visibility changes made here run on that
	 * thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				bottomLayout.setVisibility(View.GONE);
			} else if (msg.what == 2) {
				bottomLayout.setVisibility(View.VISIBLE);
			}
		}
	};
	/**
	 * Current x of the tab indicator in pixels, used as the start of the next slide.
	 */
	int selectedOffset = 0;

	public boolean checkUserName(String userName) {
		// 0-9 A-Z a-z 中文 - _
		if (userName == null || "".equals(userName)) {
			return true;
		}
		String regex = "([a-z]|[A-Z]|[0-9]|[\u4e00-\u9fa5]|[-]|[_])+";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(userName);
		return m.matches();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	public void doTranslateAnimation(int x_begin, int x_end) {
		// A 400 ms horizontal slide that speeds up. setFillAfter keeps the view drawn at x_end
		// afterwards, because TranslateAnimation moves only the drawing and not the layout
		// position.
		TranslateAnimation animation = new TranslateAnimation(x_begin, x_end,
				0, 0);
		animation.setDuration(400);
		animation.setFillAfter(true);
		animation.setInterpolator(new AccelerateInterpolator());
		selected.startAnimation(animation);
	}

	private void getCode() {
		// Runs on a worker thread and posts every UI change with runOnUiThread. Status 200 stores
		// the number in yanzhengNumFlag, which submit compares later, and starts the countdown.
		// Any other status shows the server's description, and a failed call sets requsetFlag to 3
		// for retry.
		Tools.getExecutorService().execute(new Runnable() {

			@Override
			public void run() {
				dialog();
				ArrayList<BasicNameValuePair> nameValuePairs = Tools
						.getPostData(RegisterActivity.this);
				nameValuePairs.add(new BasicNameValuePair("method",
						"customer.getCheckCode"));
				nameValuePairs.add(new BasicNameValuePair("mobile",
						phNumEditText.getText().toString()));
				nameValuePairs.add(new BasicNameValuePair("type", "0"));

				if (Tools.requestToParse(RegisterActivity.this, null,
						nameValuePairs, mCheckcodeParse, false, null) == 1) {
					if (mCheckcodeParse.getStatusCode() == 200) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								yanzhengNumFlag = phNumEditText.getText()
										.toString();
								negative();
								errorContent = "获取验证码成功,请查收短消息";
								alertDialog(false);
								Toast.makeText(RegisterActivity.this,
										"如果您在60秒内没有收到短信,请重新获取",
										Toast.LENGTH_SHORT).show();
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
							requsetFlag = 3;
							errorContent = "";
							alertDialog(true);
						}
					});
				}
			}
		});
	}

	private void phRequset() {
		// Same flow as requset, but with method customer.reg.mobile and the number and check code
		// as fields; a failed network call sets requsetFlag to 2.
		Tools.getExecutorService().execute(new Runnable() {

			@Override
			public void run() {

				dialog();
				ArrayList<BasicNameValuePair> nameValuePairs = Tools
						.getPostData(RegisterActivity.this);
				nameValuePairs.add(new BasicNameValuePair("method",
						"customer.reg.mobile"));
				nameValuePairs.add(new BasicNameValuePair("mobile",
						phNumEditText.getText().toString()));
				nameValuePairs.add(new BasicNameValuePair("checkcode",
						phJiaoyanEditText.getText().toString()));

				if (Tools.requestToParse(RegisterActivity.this, null,
						nameValuePairs, mRegisterParse, false, null) == 1) {
					// Set before the status check, so the non-200 branch's alertDialog(false)
					// shows the server's description.
					errorContent = mRegisterParse.getDescription();
					if (mRegisterParse.getStatusCode() == 200) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {

								// Status 200 alone is not enough: only a reply marked successful
								// records the event, saves the login and leaves this screen.
								if (mRegisterParse.isSuccessful()) {

									EventHelp.eventClick(RegisterActivity.this,
											mRegisterParse.getUserId(),
											"Register");
									// 保存登录状态
									CXShare.getInstance(RegisterActivity.this)
											.saveLogin(
													mRegisterParse.getUserId(),
													mRegisterParse.mRegisterBean.name);

									// Flag 0 closes both the login and register screens. Flags 1
									// and 2 bring DealCentreActivity or AcountInfoActivity
									// forward, and REORDER_TO_FRONT reuses an existing instance.
									// LoginActivity.instance must be set, because every branch
									// dereferences it.
									if (flag == 0) {
										LoginActivity.instance.finish();
										finish();
									} else if (flag == 1) {
										LoginActivity.instance.finish();
										Intent intent = getDefaultIntent(true);
										intent.setClass(RegisterActivity.this,
												DealCentreActivity.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
										startActivity(intent);
										finish();
									} else if (flag == 2) {
										LoginActivity.instance.finish();
										Intent intent = getDefaultIntent(true);
										intent.setClass(RegisterActivity.this,
												AcountInfoActivity.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
										startActivity(intent);
										finish();
									}
								}
							}
						});
						negative();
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
							requsetFlag = 2;
							negative();
							errorContent = "";
							alertDialog(true);
						}
					});

				}
			}
		});
	}

	// 验证码定时器
	private void timerMethd() {
		// Ticks every 100 ms starting at once, adding 1 to registerTicks each time. The button
		// shows 60 - ticks/10 seconds, so tick 35 shows 57. The running check stops a second
		// schedule while one is active, though the flag is only set inside the first tick.
		if (!Coo8Application.registerTimerRunning) {
			if (Coo8Application.registerTimer == null) {
				Coo8Application.registerTimer = new Timer();
			}

			Coo8Application.registerTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					Coo8Application.registerTimerRunning = true;
					Coo8Application.registerTicks = Coo8Application.registerTicks + 1;
					System.out.println("倒计时  == " + Coo8Application.registerTicks);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (phYanzhengButton != null) {
								phYanzhengButton
										.setBackgroundResource(R.drawable.long_button_selected);
								phYanzhengButton.setText("请("
										+ (60 - Coo8Application.registerTicks / 10)
										+ ")秒后在请求");
							}

						}
					});
					// Tick 600 is 60 seconds. A cancelled java.util.Timer cannot schedule again,
					// so it is nulled here and the next timerMethd call creates a new one. The
					// counters are reset and the button is restored.
					if (Coo8Application.registerTicks == 600) {
						Coo8Application.registerTimer.cancel();
						Coo8Application.registerTimer = null;
						Coo8Application.registerTicks = 0;
						Coo8Application.registerTimerRunning = false;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (phYanzhengButton != null) {
									phYanzhengButton
											.setBackgroundResource(R.drawable.long_button);
									phYanzhengButton.setText("获取校验码");
								}
							}
						});
					}
				}
			}, 0, 100);
		}
	}

	private void requset() {
		// Posts the normal registration (user name, password and Email) on the shared executor.
		// The reply flow matches phRequset, except that requsetFlag becomes 1 for retry and the
		// event is recorded without the Register label.
		Tools.getExecutorService().execute(new Runnable() {

			@Override
			public void run() {

				dialog();
				ArrayList<BasicNameValuePair> nameValuePairs = Tools
						.getPostData(RegisterActivity.this);
				nameValuePairs.add(new BasicNameValuePair("method",
						"customer.reg"));
				nameValuePairs.add(new BasicNameValuePair("username",
						userNameEditText.getText().toString()));
				nameValuePairs.add(new BasicNameValuePair("password",
						passwordEditText.getText().toString()));
				nameValuePairs.add(new BasicNameValuePair("Email", emailEditText
						.getText().toString()));

				if (Tools.requestToParse(RegisterActivity.this, null,
						nameValuePairs, mRegisterParse, false, null) == 1) {
					errorContent = mRegisterParse.getDescription();
					if (mRegisterParse.getStatusCode() == 200) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {

								if (mRegisterParse.isSuccessful()) {
									// 提交注册成功
									EventHelp.eventClick(RegisterActivity.this,
											mRegisterParse.getUserId());

									// 保存登录状态
									CXShare.getInstance(RegisterActivity.this)
											.saveLogin(
													mRegisterParse.getUserId(),
													mRegisterParse.mRegisterBean.name);

									if (flag == 0) {
										LoginActivity.instance.finish();
										finish();
									} else if (flag == 1) {
										LoginActivity.instance.finish();
										Intent intent = getDefaultIntent(true);
										intent.setClass(RegisterActivity.this,
												DealCentreActivity.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
										startActivity(intent);
										finish();
									} else if (flag == 2) {
										LoginActivity.instance.finish();
										Intent intent = getDefaultIntent(true);
										intent.setClass(RegisterActivity.this,
												AcountInfoActivity.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
										startActivity(intent);
										finish();
									}

								}

							}
						});
						negative();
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
							requsetFlag = 1;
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
