/*
 * Changes the user's password. After local checks on the three fields, request posts
 * customer.editpassword on the executor from Tools.getExecutorService, sending the stored user id
 * and the old and new passwords. Only status 200 together with isSuccessful opens the account
 * screen and closes this one. Any other parsed reply shows the server's description, and a request
 * that fails shows alertDialog(true). A user who is not logged in is sent to LoginActivity when
 * the screen starts.
 */
package com.cylelin;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cylelin.json.PassWordEditParse;
import com.cylelin.tools.CXShare;
import com.cylelin.tools.Tools;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class PasswordEditActivity extends BaseActivity {
	private Button backButton;
	private Button saveButton;
	private EditText oldPassWordEditText;
	private EditText newPassWordEditText;
	private EditText rePassWordEditText;
	private PassWordEditParse mPassWordEditParse;

	@Override
	protected void doSelf() {
		mPassWordEditParse = new PassWordEditParse();
		// This screen is not finished here, so it stays beneath the login screen.
		if (!CXShare.getInstance(this).isLogin()) {
			Intent intent = getDefaultIntent(true);
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);		
		}

	}

	@Override
	protected void initSelfView() {
		backButton = (Button) findViewById(R.id.back_button);
		saveButton = (Button) findViewById(R.id.save_button);
		oldPassWordEditText = (EditText) findViewById(R.id.oldpassword_EditText);
		newPassWordEditText = (EditText) findViewById(R.id.newpassword_EditText);
		rePassWordEditText = (EditText) findViewById(R.id.repassword_EditText);
		backButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
	}

	@Override
	protected boolean hasNoToolBar() {
		return false;
	}

	@Override
	protected void loadXML() {
		setContentView(R.layout.passwordedit);
	}

	@Override
	protected void onClickClient(View v) {
		if (v == backButton) {
			finish();
		} else if (v == saveButton) {
			// Checks run in order, stop at the first failure and focus that field. The old and new
			// passwords need at least 6 characters, and the repeat must equal the new one exactly.
			// A new password of "abcdef" with a repeat of "abcdeg" fails only the third check.
			if (oldPassWordEditText.getText().toString() == null
					|| oldPassWordEditText.getText().toString().length() < 6) {
				errorContent = "原密码不符合规则";
				alertDialog(false);
				oldPassWordEditText.requestFocus();
				return;
			}
			if (newPassWordEditText.getText().toString() == null
					|| newPassWordEditText.getText().toString().length() < 6) {
				errorContent = "新密码不符合规则";
				alertDialog(false);
				newPassWordEditText.requestFocus();
				return;
			}
			if (rePassWordEditText.getText().toString() == null
					|| !newPassWordEditText.getText().toString()
							.equals(rePassWordEditText.getText().toString())) {
				errorContent = "两次输入的密码不一致";
				alertDialog(false);
				rePassWordEditText.requestFocus();
				return;
			}
			request();
		}
	}

	@Override
	protected void positive() {
		// Sends the request again with the current field values, skipping the checks in
		// onClickClient.
		super.positive();
		request();
	}

	private void request() {
		Tools.getExecutorService().execute(new Runnable() {

			@Override
			public void run() {
				dialog();
				ArrayList<BasicNameValuePair> postData = Tools
						.getPostData(PasswordEditActivity.this);
				postData.add(new BasicNameValuePair("method",
						"customer.editpassword"));
				postData.add(new BasicNameValuePair("userid", CXShare
						.getInstance(PasswordEditActivity.this).getUserId()));
				// Field texts are read on the worker thread when the request is built, not at the
				// moment Save was tapped.
				postData.add(new BasicNameValuePair("password",
						oldPassWordEditText.getText().toString()));
				postData.add(new BasicNameValuePair("newpassword",
						newPassWordEditText.getText().toString()));
				int state = Tools.requestToParse(PasswordEditActivity.this,
						null, postData, mPassWordEditParse, false, null);
				if (state == 1) {
					// Set before the branch so that the failure alert shows the server's
					// description.
					errorContent = mPassWordEditParse.getDescription();
					if (mPassWordEditParse.getStatusCode() == 200
							&& mPassWordEditParse.isSuccessful()) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								negative();
								Intent intent = getDefaultIntent(true);
								intent.setClass(PasswordEditActivity.this,
										AcountInfoActivity.class);
								startActivity(intent);
								finish();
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
							negative();
							alertDialog(true);
						}
					});
				}
			}
		});

	}
}
