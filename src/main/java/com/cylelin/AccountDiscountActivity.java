/*
 * Lists the user's discount codes in one of three tabs and moves a selector strip under the chosen
 * tab. Each tab sets a pair of status filters (stuatus, passstuatus), and requset sends them with
 * the user id to the "sale.getpromotioncode" method on a pooled background thread. The response
 * fills mAccountDiscountParse, which the inner adapter reads directly. UI changes are posted back
 * with runOnUiThread. Because they are posted in order, the list is shown and resized first, and
 * the final empty-result check always runs last.
 */
package com.cylelin;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylelin.json.AccountDiscountParse;
import com.cylelin.tools.CXShare;
import com.cylelin.tools.Tools;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class AccountDiscountActivity extends BaseActivity {

	private Button backButton;
	private Button activateButton;
	private TextView notusedClick;
	private TextView usedClick;
	private TextView pastClick;
	private TextView nothingTextView;
	private ViewGroup selected;
	private DiscountListAdapter adapter;
	private ListView discountListView;

	/**
	 * Holds the selector's current x position in pixels. Each animation starts from here, so it
	 * must be updated right after the animation is started.
	 */
	int selectedOffset = 0;// 控制选中指针的水平向右移动的控制参数
	private AccountDiscountParse mAccountDiscountParse;
	/**
	 * Filter pair for the request: "not used" is (0, -1), "used" is (1, -1) and "past" is (-1, 1).
	 * The initial values match the "not used" tab.
	 */
	private int stuatus = 0;
	private int passstuatus = -1;

	@Override
	protected boolean hasNoToolBar() {
		return false;
	}

	@Override
	protected void doSelf() {
		mAccountDiscountParse = new AccountDiscountParse();
	}

	@Override
	protected void loadXML() {
		setContentView(R.layout.accountdiscount);

	}

	@Override
	protected void initSelfView() {
		selected = ((ViewGroup) findViewById(R.id.selected));
		notusedClick = (TextView) findViewById(R.id.notusedClick);
		usedClick = (TextView) findViewById(R.id.usedClick);
		pastClick = (TextView) findViewById(R.id.pastClick);
		discountListView = (ListView) findViewById(R.id.discount_list);
		backButton = (Button) findViewById(R.id.back_button);
		activateButton = (Button) findViewById(R.id.activate_button);
		nothingTextView = (TextView) findViewById(R.id.nothing_textview);

		backButton.setOnClickListener(this);
		activateButton.setOnClickListener(this);
		notusedClick.setOnClickListener(this);
		usedClick.setOnClickListener(this);
		pastClick.setOnClickListener(this);

	}

	@Override
	protected void onClickClient(View view) {
		if (view == backButton) {
			finish();
		} else if (view == activateButton) {
			Intent intent = getDefaultIntent(true);
			intent.setClass(this, ActivateDiscountActivity.class);
			startActivity(intent);
		} else if (view == notusedClick) {
			doTranslateAnimation(selectedOffset, 0);
			selectedOffset = 0;
			// A new request is sent only when the filter pair actually changes, so tapping the
			// active tab again only replays the animation.
			if (stuatus != 0 || passstuatus != -1) {
				// The list is hidden until the new response arrives, so rows from the previous
				// filter are not shown under the new tab.
				discountListView.setVisibility(View.GONE);
				stuatus = 0;
				passstuatus = -1;
				requset();
			}
		} else if (view == usedClick) {
			// The offset is given in dp and scaled to pixels; at density 2.0 the "used" tab
			// position is 212 px.
			doTranslateAnimation(selectedOffset, (int) (106 * dm.density));
			selectedOffset = (int) (106 * dm.density);
			if (stuatus != 1 || passstuatus != -1) {
				discountListView.setVisibility(View.GONE);
				stuatus = 1;
				passstuatus = -1;
				requset();
			}
		} else if (view == pastClick) {
			doTranslateAnimation(selectedOffset, (int) (214 * dm.density));
			selectedOffset = (int) (214 * dm.density);
			if (stuatus != -1 || passstuatus != 1) {
				discountListView.setVisibility(View.GONE);
				stuatus = -1;
				passstuatus = 1;
				requset();
			}
		}
	}

	@Override
	protected void positive() {
		super.positive();
		requset();
	}

	/**
	 * Reloads on every resume, so the list is refreshed after returning from the activation
	 * screen.
	 */
	@Override
	protected void onResume() {
		requset();
		super.onResume();
	}

	/**
	 * The "nothing" hint is hidden up front and shown again only by the last posted check, if the
	 * result is empty.
	 */
	private void requset() {
		nothingTextView.setVisibility(View.GONE);
		Tools.getExecutorService().execute(new Runnable() {

			@Override
			public void run() {
				dialog();

				ArrayList<BasicNameValuePair> pairs = Tools
						.getPostData(AccountDiscountActivity.this);
				pairs.add(new BasicNameValuePair("method",
						"sale.getpromotioncode"));
				pairs.add(new BasicNameValuePair("userid", CXShare
						.getInstance(AccountDiscountActivity.this).getUserId()));
				pairs.add(new BasicNameValuePair("passstuatus", passstuatus
						+ ""));
				pairs.add(new BasicNameValuePair("stuatus", stuatus + ""));

				// A return value of 1 means the request and parse completed. Any other value takes
				// the final branch with alertDialog(true), with no server description set.
				if (Tools.requestToParse(AccountDiscountActivity.this, null,
						pairs, mAccountDiscountParse, false, null) == 1) {
					if (mAccountDiscountParse.getStatusCode() == 200) {

						runOnUiThread(new Runnable() {

							@Override
							public void run() {

								discountListView.setVisibility(View.VISIBLE);

							}
						});

						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// The adapter is created once, on the first response that carries
								// an item list. Later responses only resize the list and notify
								// the adapter.
								if (adapter == null) {

									if (mAccountDiscountParse != null
											&& mAccountDiscountParse.mAccountDiscountBean != null
											&& mAccountDiscountParse.mAccountDiscountBean.accountDiscountItems != null) {
										adapter = new DiscountListAdapter();
										// The height is one 44 dp row per item plus one pixel per
										// divider. With 3 items at density 2.0: (int)(3 × 44 × 2)
										// + 3 − 1 = 266 px.
										discountListView.getLayoutParams().height = (int) (mAccountDiscountParse.mAccountDiscountBean.accountDiscountItems
												.size() * 44 * Tools
												.getDisplayMetrics().density)
												+ mAccountDiscountParse.mAccountDiscountBean.accountDiscountItems
														.size() - 1;

										discountListView.setAdapter(adapter);
									}

								} else if (mAccountDiscountParse != null
										&& mAccountDiscountParse.mAccountDiscountBean != null
										&& mAccountDiscountParse.mAccountDiscountBean.accountDiscountItems != null) {

									discountListView.getLayoutParams().height = (int) (mAccountDiscountParse.mAccountDiscountBean.accountDiscountItems
											.size() * 44 * Tools.getDisplayMetrics().density)
											+ mAccountDiscountParse.mAccountDiscountBean.accountDiscountItems
													.size() - 1;
									adapter.notifyDataSetChanged();
								}

							}
						});
						negative();
					} else {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								negative();
								// The server's description becomes the dialog text for a non-200
								// status.
								errorContent = mAccountDiscountParse
										.getDescription();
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

				// This runs after every outcome, including errors. When there is no bean, no list,
				// or an empty list, it shows the hint and hides the list.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (mAccountDiscountParse.mAccountDiscountBean == null
								|| mAccountDiscountParse.mAccountDiscountBean.accountDiscountItems == null
								|| mAccountDiscountParse.mAccountDiscountBean.accountDiscountItems
										.size() == 0) {
							nothingTextView.setVisibility(View.VISIBLE);
							discountListView.setVisibility(View.GONE);
						}

					}
				});

			}
		});

	}

	/**
	 * fillAfter keeps the strip at the target position after the animation ends, since the view
	 * itself is never moved.
	 */
	public void doTranslateAnimation(int fromXDelta, int toXDelta) {
		TranslateAnimation animation = new TranslateAnimation(fromXDelta, toXDelta,
				0.0F, 0.0F);
		int duration = 400;

		animation.setDuration(duration);
		animation.setFillAfter(true);
		animation.setInterpolator(new AccelerateInterpolator());
		selected.startAnimation(animation);

	}

	/**
	 * Reads rows straight from the shared parse result, so its count follows whatever the latest
	 * response stored.
	 */
	private class DiscountListAdapter extends BaseAdapter {

		class ViewHandler {
			TextView nameTextView;
			TextView markTextView;
		}

		/**
		 * A single holder field is reassigned on every getView call, either to a new holder or to
		 * the one tagged on the recycled row.
		 */
		ViewHandler handler;

		@Override
		public int getCount() {
			return mAccountDiscountParse.mAccountDiscountBean.accountDiscountItems
					.size();
		}

		@Override
		public Object getItem(int position) {
			return mAccountDiscountParse.mAccountDiscountBean.accountDiscountItems
					.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycled rows reuse the holder stored in their tag, avoiding repeated findViewById
		 * calls. Each row shows the item's name and its code.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = (RelativeLayout) getLayoutInflater().inflate(
						R.layout.discountlistitem, parent, false);
				handler = new ViewHandler();

				handler.nameTextView = (TextView) convertView
						.findViewById(R.id.name_textview);
				handler.markTextView = (TextView) convertView
						.findViewById(R.id.mark_textview);
				convertView.setTag(handler);
			} else {
				handler = (ViewHandler) convertView.getTag();

			}
			handler.nameTextView.setText(mAccountDiscountParse.mAccountDiscountBean.accountDiscountItems
					.get(position).name);

			handler.markTextView.setText(mAccountDiscountParse.mAccountDiscountBean.accountDiscountItems
					.get(position).code);

			return convertView;
		}

	}
}
