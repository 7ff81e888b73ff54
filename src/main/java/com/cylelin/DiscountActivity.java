/*
 * A coupon screen. It shows the coupons passed in through the intent extra "PromotionDealCentres".
 * Tapping a row returns that coupon's code to the caller, under result code 1 and the extra
 * "couponcontent". The user can also activate a new coupon by typing its code and password. The
 * request runs on a worker thread, and the reply is parsed by ActivateDiscountParse. An accepted
 * coupon is added to the shared list mPromotionDealCentres, which the adapter reads directly.
 * doSelf uses discountListView, so it relies on initSelfView having run first.
 */
package com.cylelin;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylelin.bean.PromotionDealCentre;
import com.cylelin.json.ActivateDiscountParse;
import com.cylelin.tools.CXShare;
import com.cylelin.tools.Tools;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

/**
 * 优惠券
 * 
 */
public class DiscountActivity extends BaseActivity {

	private ListView discountListView;
	private DiscountListAdapter adapter;
	private ActivateDiscountParse mActivateDiscountParse;
	private ArrayList<PromotionDealCentre> mPromotionDealCentres;

	private Button backButton, activateButton;
	private EditText codeEditText, passEditText;
	/**
	 * A value of -1 means no row is checked, because getView compares this against row indexes
	 * starting at 0.
	 */
	private int checkedPosition = -1;

	@Override
	protected void doSelf() {
		mActivateDiscountParse = new ActivateDiscountParse();

		// An unchecked cast. A missing extra gives null, which is replaced by an empty list just
		// below.
		mPromotionDealCentres = (ArrayList<PromotionDealCentre>) getIntent()
				.getSerializableExtra("PromotionDealCentres");

		if (mPromotionDealCentres == null) {
			mPromotionDealCentres = new ArrayList<PromotionDealCentre>();
		}

		if (mPromotionDealCentres.size() != 0) {
			discountListView.setVisibility(View.VISIBLE);
		} else {
			discountListView.setVisibility(View.GONE);
		}

		adapter = new DiscountListAdapter();
		discountListView.setAdapter(adapter);
		// The list gets an explicit pixel height of 44dp per row plus one pixel per gap between
		// rows. For example, 3 coupons at density 2 give 44*2*3 = 264, plus 3-1 = 266 px.
		discountListView.getLayoutParams().height = (int) (44 * dm.density
				* mPromotionDealCentres.size())
				+ mPromotionDealCentres.size() - 1;
		discountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The checked row is recorded and the list is redrawn, then the chosen code is
				// returned with result code 1 and the screen closes.
				checkedPosition = arg2;
				discountListView.getLayoutParams().height = (int) (44
						* dm.density * mPromotionDealCentres.size())
						+ mPromotionDealCentres.size() - 1;
				adapter.notifyDataSetChanged();
				Intent data = new Intent();
				// arg2 is the tapped position, so it indexes the same list the adapter draws from.
				data.putExtra("couponcontent", mPromotionDealCentres.get(arg2)
						.getCode());
				setResult(1, data);
				finish();
			}
		});

	}

	@Override
	protected void initSelfView() {
		discountListView = (ListView) findViewById(R.id.discount_list);
		backButton = (Button) findViewById(R.id.back_button);
		activateButton = (Button) findViewById(R.id.activate_button);
		codeEditText = (EditText) findViewById(R.id.code_edittext);
		passEditText = (EditText) findViewById(R.id.password_edittext);

		// The activity itself is registered as the click listener for both buttons.
		backButton.setOnClickListener(this);
		activateButton.setOnClickListener(this);
	}

	@Override
	protected boolean hasNoToolBar() {
		return false;
	}

	@Override
	protected void loadXML() {
		setContentView(R.layout.discount);
	}

	@Override
	protected void onClickClient(View v) {
		if (v == backButton) {
			finish();
		} else if (v == activateButton) {
			// An empty code or password sets errorContent and shows it with alertDialog(false). It
			// then focuses that field and returns without sending any request.
			if ((codeEditText.getText().toString() == null || codeEditText
					.getText().toString().length() <= 0)) {
				errorContent = "优惠券不能为空";
				alertDialog(false);
				codeEditText.requestFocus();
				return;
			}

			if ((passEditText.getText().toString() == null || passEditText
					.getText().toString().length() <= 0)) {
				errorContent = "密码不能为空";
				alertDialog(false);
				passEditText.requestFocus();
				return;
			}

			requset();
		}
	}

	@Override
	protected void positive() {
		// The base handling runs first, then the activation request is sent again with whatever
		// the fields now contain.
		super.positive();
		requset();
	}

	/**
	 * This adapter has no copy of its own. Its count and rows always follow mPromotionDealCentres
	 * at the time of drawing.
	 */
	private class DiscountListAdapter extends BaseAdapter {

		/**
		 * A single holder field, reassigned on every getView call, so it refers to the row
		 * currently being drawn.
		 */
		ViewHandler handler;

		@Override
		public int getCount() {
			return mPromotionDealCentres.size();
		}

		@Override
		public Object getItem(int arg0) {
			return mPromotionDealCentres.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			// A new row is inflated once and its child views are cached in the tag. Recycled rows
			// reuse those lookups instead of searching again.
			if (arg1 == null) {
				arg1 = (RelativeLayout) getLayoutInflater().inflate(
						R.layout.discountlistitem, arg2, false);
				handler = new ViewHandler();
				handler.nameTextView = (TextView) arg1
						.findViewById(R.id.name_textview);
				handler.markTextView = (TextView) arg1
						.findViewById(R.id.mark_textview);
				handler.nikeImageView = (ImageView) arg1
						.findViewById(R.id.nike_check);
				arg1.setTag(handler);
			} else {
				handler = (ViewHandler) arg1.getTag();
			}

			handler.nameTextView.setText(mPromotionDealCentres.get(arg0)
					.getName());
			handler.markTextView.setText(mPromotionDealCentres.get(arg0)
					.getCode());

			// Only the row at checkedPosition shows the check image; other rows set its width to 0 so
			// a recycled view never keeps a stale check.
			if (checkedPosition == arg0) {
				handler.nikeImageView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
			} else {
				handler.nikeImageView.getLayoutParams().width = 0;
			}

			return arg1;
		}

		class ViewHandler {
			TextView nameTextView;
			TextView markTextView;
			ImageView nikeImageView;
		}
	}

	/**
	 * The whole body runs on the Tools executor thread. The POST data starts from
	 * Tools.getPostData, then adds the method name, user id, entered code and password, and the
	 * stored cart data.
	 */
	private void requset() {

		Tools.getExecutorService().execute(new Runnable() {

			@Override
			public void run() {
				dialog();
				ArrayList<BasicNameValuePair> data = Tools
						.getPostData(DiscountActivity.this);
				data.add(new BasicNameValuePair("method",
						"sale.activesalepromotionscode"));
				data.add(new BasicNameValuePair("userid", CXShare.getInstance(
						DiscountActivity.this).getUserId()));
				data.add(new BasicNameValuePair("promotioncode", codeEditText
						.getText().toString()));
				data.add(new BasicNameValuePair("Promotionpassword",
						passEditText.getText().toString()));
				data.add(new BasicNameValuePair("shopcartdata", CXShare
						.getInstance(DiscountActivity.this).getShopCarData()));

				// any result other than 1 is treated as a request failure
				if (Tools.requestToParse(DiscountActivity.this, null, data,
						mActivateDiscountParse, false, null) == 1) {

					// errorContent takes the parser's description before any branch, so the later
					// alertDialog calls show the server's own message.
					errorContent = mActivateDiscountParse.getDescription();

					// Success needs both an HTTP-style status of 200 and the parser's success
					// flag. Anything else falls to the rejection branch.
					if (mActivateDiscountParse.getStatusCode() == 200
							&& mActivateDiscountParse.isSuccessful()) {

						// A coupon is added to the list only when the parser marks it useful and
						// its status is "0". The add is made on the UI thread, together with the
						// redraw, because the list's adapter reads the same list.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {

								if (mActivateDiscountParse.isuseful
										&& "0".equals(mActivateDiscountParse.mPromotionDealCentre
												.getStatus())) {
									mPromotionDealCentres
											.add(mActivateDiscountParse.mPromotionDealCentre);

									if (mPromotionDealCentres.size() != 0) {
										discountListView
												.setVisibility(View.VISIBLE);
									} else {
										discountListView
												.setVisibility(View.GONE);
									}

									discountListView.getLayoutParams().height = (int) (44
											* dm.density * mPromotionDealCentres
											.size())
											+ mPromotionDealCentres.size()
											- 1;
									adapter.notifyDataSetChanged();
									codeEditText.setText("");
									passEditText.setText("");
								}

								alertDialog(false);
							}
						});

						// Here negative() is called on the worker thread right after the UI task
						// is queued. The other two branches call it inside their UI task.
						negative();

					} else {

						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								negative();
								alertDialog(false);

								// After a rejected activation, both fields are cleared, so the
								// user must enter the code and password again.
								codeEditText.setText("");
								passEditText.setText("");

							}
						});

					}
				} else {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							negative();
							// A failed request clears errorContent and uses alertDialog(true),
							// while parsed replies use alertDialog(false).
							errorContent = null;
							alertDialog(true);
						}
					});
				}
			}
		});
	}

}
