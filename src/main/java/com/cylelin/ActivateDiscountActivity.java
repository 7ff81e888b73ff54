/*
 * Activates a discount code after checking that both the code and the password fields are filled
 * in. Then it posts them with the user id to the "sale.activepromotionscode" method on a
 * background thread. The screen closes only when the status is 200, the parse reports success, and
 * the deal status is "0". Every other server answer clears both fields and shows the server
 * description. A failed exchange shows the generic dialog.
 */
package com.cylelin;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cylelin.json.ActivateDiscountParse;
import com.cylelin.tools.CXShare;
import com.cylelin.tools.Tools;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class ActivateDiscountActivity extends BaseActivity {

	private Button backButton;
	private Button activateButton;
	private EditText codeEditText;
	private EditText passEditText;
	private ActivateDiscountParse mActivateDiscountParse;

	@Override
	protected boolean hasNoToolBar() {
		return false;
	}

	@Override
	protected void doSelf() {
		mActivateDiscountParse = new ActivateDiscountParse();
	}

	@Override
	protected void loadXML() {
		setContentView(R.layout.activatediscount);

	}

	@Override
	protected void initSelfView() {

		backButton = (Button) findViewById(R.id.back_button);
		activateButton = (Button) findViewById(R.id.activate_button);
		codeEditText = (EditText) findViewById(R.id.code_edittext);
		passEditText = (EditText) findViewById(R.id.password_edittext);
		backButton.setOnClickListener(this);
		activateButton.setOnClickListener(this);

	}

	@Override
	protected void positive() {
		super.positive();
		requset();
	}

	@Override
	protected void onClickClient(View view) {

		if (view == backButton) {
			finish();
		} else if (view == activateButton) {

			// The code is checked before the password, and focus goes to the first empty field.
			if (codeEditText.getText().toString() == null
					|| codeEditText.getText().toString().length() <= 0) {
				errorContent = "优惠券不能为空";
				alertDialog(false);
				codeEditText.requestFocus();

			} else if (passEditText.getText().toString() == null
					|| passEditText.getText().toString().length() <= 0) {
				errorContent = "密码不能为空";
				alertDialog(false);
				passEditText.requestFocus();
			} else {
				requset();

			}
		}

	}

	private void requset() {
		Tools.getExecutorService().execute(new Runnable() {

			@Override
			public void run() {
				dialog();

				ArrayList<BasicNameValuePair> pairs = Tools
						.getPostData(ActivateDiscountActivity.this);
				pairs.add(new BasicNameValuePair("method",
						"sale.activepromotionscode"));
				pairs.add(new BasicNameValuePair("userid", CXShare.getInstance(
						ActivateDiscountActivity.this).getUserId()));
				pairs.add(new BasicNameValuePair("promotioncode", codeEditText
						.getText().toString()));
				pairs.add(new BasicNameValuePair("Promotionpassword",
						passEditText.getText().toString()));

				if (Tools.requestToParse(ActivateDiscountActivity.this, null, pairs,
						mActivateDiscountParse, false, null) == 1) {
					
					// The description is stored before branching, so every failure dialog below
					// shows the server's text.
					errorContent=mActivateDiscountParse.getDescription();
					
					if (mActivateDiscountParse.getStatusCode() == 200
							&& mActivateDiscountParse.isSuccessful()) {

						// A deal status other than "0" counts as a rejection even when the call
						// itself succeeded.
						if ("0".equals(mActivateDiscountParse.mPromotionDealCentre
								.getStatus())) {

							// Both posts run in order on the UI thread: the fields are cleared
							// first, then the dialog is dismissed and the screen closes.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {

									if (mActivateDiscountParse.isSuccessful()) {

										codeEditText.setText("");
										passEditText.setText("");

									}

								}
							});

							runOnUiThread(new Runnable() {

								@Override
								public void run() {

									negative();
									finish();

								}
							});
						} else {

							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									codeEditText.setText("");
									passEditText.setText("");
									negative();
									alertDialog(false);

								}
							});

						}

					} else {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								codeEditText.setText("");
								passEditText.setText("");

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
							// errorContent is reset so the generic message is not replaced by an
							// earlier description.
							errorContent=null;
							alertDialog(true);

						}
					});

				}

			}
		});

	}

}
