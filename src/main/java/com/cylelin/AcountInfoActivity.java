/*
 * Account hub screen that loads the customer record through the "customer.get" method on every
 * resume and fills the welcome, name, points, total, order count and level fields. The layout rows
 * open the related account screens with the default intent. The exit button asks for confirmation
 * before clearing the stored login and returning to the login screen. Network work runs on the
 * shared executor, and view updates are posted to the UI thread.
 */
package com.cylelin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylelin.json.RegisterParse;
import com.cylelin.tools.CXShare;
import com.cylelin.tools.EventHelp;
import com.cylelin.tools.Tools;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class AcountInfoActivity extends BaseActivity {

	private Button exitButton;
	private TextView welTextView;
	private TextView userNameTextView;
	private TextView pointTextView;
	private TextView totalTextView;
	private TextView numTextView;
	private TextView levelTextView;
	private RelativeLayout singleInfoLayout;
	private RelativeLayout orderlistLayout;
	private RelativeLayout passwordeditLayout;
	private RelativeLayout pointexchangeLayout;
	private RelativeLayout addresseditLayout;
	private RelativeLayout activatediscountLayout;
	private RelativeLayout favoriteLayout;

	/**
	 * Reused for every load. It holds the latest customer bean that the UI thread reads.
	 */
	private RegisterParse mRegisterParse;

	@Override
	protected void doSelf() {
		mRegisterParse = new RegisterParse();
	}

	@Override
	protected void loadXML() {
		setContentView(R.layout.acountinfo);

	}

	@Override
	protected void initSelfView() {
		exitButton = ((Button) findViewById(R.id.eixt_Button));
		welTextView = ((TextView) findViewById(R.id.wel_value));
		userNameTextView = ((TextView) findViewById(R.id.username_value));
		pointTextView = ((TextView) findViewById(R.id.point_value));
		totalTextView = ((TextView) findViewById(R.id.total_value));
		numTextView = ((TextView) findViewById(R.id.number_value));
		levelTextView = ((TextView) findViewById(R.id.level_value));

		singleInfoLayout = ((RelativeLayout) findViewById(R.id.singleInfo_layout));

		orderlistLayout = ((RelativeLayout) findViewById(R.id.orderlist_layout));

		passwordeditLayout = ((RelativeLayout) findViewById(R.id.passwordedit_layout));
		pointexchangeLayout = ((RelativeLayout) findViewById(R.id.pointexchange_layout));
		addresseditLayout = ((RelativeLayout) findViewById(R.id.addressedit_layout));
		activatediscountLayout = ((RelativeLayout) findViewById(R.id.activatediscount_layout));
		favoriteLayout = ((RelativeLayout) findViewById(R.id.favorite_layout));

		exitButton.setOnClickListener(this);

		singleInfoLayout.setOnClickListener(this);

		orderlistLayout.setOnClickListener(this);

		passwordeditLayout.setOnClickListener(this);
		pointexchangeLayout.setOnClickListener(this);
		addresseditLayout.setOnClickListener(this);
		activatediscountLayout.setOnClickListener(this);
		favoriteLayout.setOnClickListener(this);

	}

	/**
	 * Records a direct-entry event with an empty label each time the screen starts.
	 */
	@Override
	protected void onStart() {
		EventHelp.eventDirect(this, "");
		super.onStart();
	}

	/**
	 * Refreshes the figures each time the screen returns to the front, so changes made in
	 * sub-screens show up.
	 */
	@Override
	protected void onResume() {
		requset();

		super.onResume();
	}

	@Override
	protected boolean hasNoToolBar() {
		return false;
	}

	@Override
	protected void onClickClient(View view) {
		if (view == exitButton) {

			new AlertDialog.Builder(this)
					.setTitle("温馨提示")
					.setMessage("您确定要退出本次登录吗?")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

									// The exit event is sent with the user id from the last loaded
									// record, before the login is cleared.
									EventHelp.eventClick(AcountInfoActivity.this, mRegisterParse.getUserId(), "Exit");
									
									// The stored login is cleared first, so the login screen
									// starts with no user id.
									CXShare.getInstance(AcountInfoActivity.this)
											.clearLogin();
									Intent intent = getDefaultIntent(true);
									intent.setClass(AcountInfoActivity.this,
											LoginActivity.class);
									// REORDER_TO_FRONT brings an existing login screen forward
									// instead of stacking a new one. finish then removes this
									// screen from the stack.
									intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
									startActivity(intent);
									finish();
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).show();

		} else if (view == singleInfoLayout) {
			Intent intent = getDefaultIntent(true);
			intent.setClass(this, SingleInfoActivity.class);
			startActivity(intent);
		} else if (view == orderlistLayout) {
			Intent intent = getDefaultIntent(true);
			intent.setClass(this, OrderListActivity.class);
			startActivity(intent);
		} else if (view == passwordeditLayout) {
			Intent intent = getDefaultIntent(true);
			intent.setClass(this, PasswordEditActivity.class);
			startActivity(intent);
		} else if (view == pointexchangeLayout) {
			Intent intent = getDefaultIntent(true);
			intent.setClass(this, PointExchangeActivity.class);
			startActivity(intent);
		} else if (view == addresseditLayout) {
			Intent intent = getDefaultIntent(true);
			intent.setClass(this, AddressListActivity.class);
			startActivity(intent);
		} else if (view == activatediscountLayout) {
			Intent intent = getDefaultIntent(true);
			intent.setClass(this, AccountDiscountActivity.class);
			startActivity(intent);
		} else if (view == favoriteLayout) {

			Intent intent = getDefaultIntent(true);
			intent.setClass(this, FavoriteActivity.class);
			startActivity(intent);

		}
	}

	/**
	 * Reissues the load after the base class handles the positive action.
	 */
	@Override
	protected void positive() {
		super.positive();
		requset();
	}

	private void requset() {
		Tools.getExecutorService().execute(new Runnable() {

			@Override
			public void run() {
				dialog();

				ArrayList<BasicNameValuePair> pairs = Tools
						.getPostData(AcountInfoActivity.this);
				pairs.add(new BasicNameValuePair("method", "customer.get"));
				pairs.add(new BasicNameValuePair("userid", CXShare.getInstance(
						AcountInfoActivity.this).getUserId()));

				// Only a return of 1 counts as a completed exchange. Other values show the generic
				// failure dialog.
				if (Tools.requestToParse(AcountInfoActivity.this, null, pairs,
						mRegisterParse, false, null) == 1) {
					if (mRegisterParse.getStatusCode() == 200) {

						// A 200 status with no bean updates nothing but still dismisses the
						// progress dialog.
						if (mRegisterParse != null
								&& mRegisterParse.mRegisterBean != null) {

							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// The customer name fills both the welcome and the user name
									// fields.
									welTextView
											.setText(mRegisterParse.mRegisterBean.name);
									userNameTextView
											.setText(mRegisterParse.mRegisterBean.name);
									pointTextView
											.setText(mRegisterParse.mRegisterBean.point);
									totalTextView
											.setText(mRegisterParse.mRegisterBean.total);
									numTextView
											.setText(mRegisterParse.mRegisterBean.ordercount);
									levelTextView
											.setText(mRegisterParse.mRegisterBean.Class);

								}
							});

						}

						negative();
					} else {

						// For a non-200 status, the server's description is shown as the error
						// text.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								negative();
								errorContent = mRegisterParse.getDescription();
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
