/*
 * Shows the details of a single order. doSelf builds a request from the OrderId intent extra and
 * the stored user id, then runs it on a background executor and parses the reply into
 * mOrderDetailParse. On success, a UI-thread runnable fills the text views, adds one tracking
 * block per shipment and sizes the product list, whose adapter reads straight from that same parse
 * object. Each outcome branch ends with negative() on the UI thread. The runnable uses the fields
 * that initSelfView binds, so those views must already be bound when the reply arrives.
 */
package com.cylelin;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cylelin.json.OrderDetailParse;
import com.cylelin.others.yLogicProcess;
import com.cylelin.tools.CXShare;
import com.cylelin.tools.Tools;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class OrderDetailActivity extends BaseActivity {

	/**
	 * Written on the worker thread by requestToParse and then read on the UI thread; the adapter
	 * expects mOrderDetailBean to be filled before it is created.
	 */
	private OrderDetailParse mOrderDetailParse;
	private Button back_button;

	private TextView paystyle_value;
	private TextView preamout_value;
	private TextView discount_value;
	private TextView freight_value;
	private TextView amout_value;
	private TextView tatus_key;
	private TextView paytime_value;
	private TextView sentstyle_value;
	private TextView username_value;
	private TextView address_value;
	private TextView addressdetil_value;
	private TextView mobile_value;
	private TextView email_value;
	private TextView post_value;
	private TextView invoicehead_value;
	private TextView remark_value;
	private TextView flag01;
	private TextView flag02;

	private OrderDetailListAdapter orderDetailListAdapter;
	private ListView orderDetailListView;
	/**
	 * Bound to R.id.linear02; each tracking entry's inflated view is added to it.
	 */
	private LinearLayout sotrackingsLayout;

	@Override
	protected void loadXML() {
		setContentView(R.layout.orderdetail);
	}

	@Override
	protected boolean hasNoToolBar() {
		return false;
	}
	
	@Override
	protected void doSelf() {

		// A new parser is made on each doSelf call, so nothing is left over from an earlier
		// request.
		mOrderDetailParse = new OrderDetailParse();
		
		Tools.getExecutorService().execute(new Runnable() {

			@Override
			public void run() {
				// Runs on the worker thread; each of the three outcome branches below calls
				// negative() on the UI thread after this.
				dialog();
				ArrayList<BasicNameValuePair> postData = Tools.getPostData(OrderDetailActivity.this);
				postData.add(new BasicNameValuePair("method", "order.detail"));
				// getStringExtra gives null if the extra is absent, and that null is sent as the
				// value.
				postData.add(new BasicNameValuePair("OrderId", getIntent().getStringExtra("OrderId")));
				postData.add(new BasicNameValuePair("userid",CXShare.getInstance(OrderDetailActivity.this).getUserId()));
				
				// Any value other than 1 goes to the final branch, which shows alertDialog(true)
				// without setting errorContent.
				int ret = Tools.requestToParse(OrderDetailActivity.this, null, postData, mOrderDetailParse, false, null);

				// 1 means the request and parsing succeeded
				if (ret == 1) {
					// A parsed reply still counts as an error unless its status code is 200; then
					// the server's description is shown instead.
					if (mOrderDetailParse.getStatusCode() == 200) {

						// Views may only be changed on the UI thread, so all view work is posted
						// there.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								
								// With no tracking data, both the flag02 header and the container
								// are hidden.
								if (mOrderDetailParse.mOrderDetailBean.sotrackings == null || mOrderDetailParse.mOrderDetailBean.sotrackings.size() == 0) {
									flag02.setVisibility(View.GONE);
									sotrackingsLayout.setVisibility(View.GONE);
								} else {
									
									flag02.setVisibility(View.VISIBLE);
									sotrackingsLayout.setVisibility(View.VISIBLE);

									for (int i = 0; i < mOrderDetailParse.mOrderDetailBean.sotrackings.size(); i++) {
										// Each tracking entry gets its own inflated block, which
										// is appended to sotrackingsLayout in list order.
										LinearLayout trackingView = (LinearLayout) ((LayoutInflater) OrderDetailActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
												R.layout.orderdetailsotrackings, null, false);
										TextView sotracking_product = (TextView) trackingView.findViewById(R.id.sotracking_product);
										TextView sotracking_message = (TextView) trackingView.findViewById(R.id.sotracking_message);

										sotracking_product.setText(mOrderDetailParse.mOrderDetailBean.sotrackings.get(i).Products);

										// Each step gives a date line and a content line; the j !=
										// 0 check adds the break only between steps. For two steps
										// this gives "d1\r\nc1\r\nd2\r\nc2", with no leading
										// break.
										for (int j = 0; j < mOrderDetailParse.mOrderDetailBean.sotrackings.get(i).steps.size(); j++) {
											if (j != 0) {
												sotracking_message.append("\r\n");
											}
											
											sotracking_message.append(mOrderDetailParse.mOrderDetailBean.sotrackings.get(i).steps.get(j).createDate + "\r\n");
											sotracking_message.append(mOrderDetailParse.mOrderDetailBean.sotrackings.get(i).steps.get(j).content);
										}
										
										sotrackingsLayout.addView(trackingView);
									}
								}

								// Height is 140dp per product row plus one pixel for each gap
								// between rows. The cast covers only the product. For density 2
								// and 3 products: (int)(2*140*3) = 840, then +3 -1 = 842 px. With
								// 0 products the result is -1, the value of
								// LayoutParams.MATCH_PARENT.
								orderDetailListView.getLayoutParams().height = (int) (Tools.getDisplayMetrics().density * 140 * mOrderDetailParse.mOrderDetailBean.showproducts.size())
										+ mOrderDetailParse.mOrderDetailBean.showproducts.size() - 1;

								// The adapter is created only here, after a successful load, so it
								// never reads an empty bean.
								orderDetailListAdapter = new OrderDetailListAdapter();

								orderDetailListView.setAdapter(orderDetailListAdapter);
								
								paystyle_value.setText(mOrderDetailParse.mOrderDetailBean.paystyle);
								preamout_value.setText(mOrderDetailParse.mOrderDetailBean.preamout);
								discount_value.setText(mOrderDetailParse.mOrderDetailBean.discount);
								freight_value.setText(mOrderDetailParse.mOrderDetailBean.freight);
								amout_value.setText(mOrderDetailParse.mOrderDetailBean.amount);
								// Appending "" gives setText a String; if status were an int,
								// setText(int) would read it as a string resource id.
								tatus_key.setText(mOrderDetailParse.mOrderDetailBean.status + "");
								paytime_value.setText(mOrderDetailParse.mOrderDetailBean.paytime);
								sentstyle_value.setText(mOrderDetailParse.mOrderDetailBean.sendstyle);
								// userinfo, orderInvoices and remarks are dereferenced without
								// null checks, so a reply lacking any of them throws here.
								username_value.setText(mOrderDetailParse.mOrderDetailBean.userinfo.UserName);
								address_value.setText(mOrderDetailParse.mOrderDetailBean.userinfo.Address);
								addressdetil_value.setText(mOrderDetailParse.mOrderDetailBean.userinfo.AddressDetail);
								mobile_value.setText(mOrderDetailParse.mOrderDetailBean.userinfo.Mobile);
								email_value.setText(mOrderDetailParse.mOrderDetailBean.userinfo.Email);
								post_value.setText(mOrderDetailParse.mOrderDetailBean.userinfo.Post);
								invoicehead_value.setText(mOrderDetailParse.mOrderDetailBean.orderInvoices.InvoiceHead);

								remark_value.setText(mOrderDetailParse.mOrderDetailBean.remarks.remark);
								
								// Focus moves from the freshly filled list to flag01.
								orderDetailListView.clearFocus();
								
								flag01.requestFocus();
								
								negative();

							}
						});

					} else {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								negative();
								// errorContent is set before alertDialog(false) is called.
								errorContent = mOrderDetailParse.getDescription();
								alertDialog(false);
							}
						});
					}
				} else {
					
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							negative();
							// The request or parse failed, so no server description is available.
							alertDialog(true);
						}
					});
				
				}
			}
		});
	}

	@Override
	protected void initSelfView() {
		flag01 = (TextView) findViewById(R.id.flag01);
		back_button = (Button) findViewById(R.id.back_button);
		paystyle_value = (TextView) findViewById(R.id.paystyle_value);
		preamout_value = (TextView) findViewById(R.id.preamout_value);
		discount_value = (TextView) findViewById(R.id.discount_value);
		freight_value = (TextView) findViewById(R.id.freight_value);
		amout_value = (TextView) findViewById(R.id.amout_value);
		tatus_key = (TextView) findViewById(R.id.tatus_key);
		paytime_value = (TextView) findViewById(R.id.paytime_value);
		sentstyle_value = (TextView) findViewById(R.id.sentstyle_value);
		username_value = (TextView) findViewById(R.id.username_value);
		address_value = (TextView) findViewById(R.id.address_value);
		addressdetil_value = (TextView) findViewById(R.id.addressdetil_value);
		mobile_value = (TextView) findViewById(R.id.mobile_value);
		email_value = (TextView) findViewById(R.id.email_value);
		post_value = (TextView) findViewById(R.id.post_value);
		invoicehead_value = (TextView) findViewById(R.id.invoicehead_value);
		remark_value = (TextView) findViewById(R.id.remark_value);
		flag02 = (TextView) findViewById(R.id.flag02);
		// This container holds the tracking blocks that doSelf inflates.
		sotrackingsLayout = (LinearLayout) findViewById(R.id.linear02);

		orderDetailListView = (ListView) findViewById(R.id.orderdetail_listview);
		
		// The activity itself is the click listener; clicks go to onClickClient.
		back_button.setOnClickListener(this);
	}

	@Override
	protected void onClickClient(View v) {
		if (v == back_button) {
			// REORDER_TO_FRONT brings an existing OrderListActivity to the front instead of
			// stacking a new one, and finish() then removes this detail screen.
			startActivity(new Intent(OrderDetailActivity.this, OrderListActivity.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
			finish();
		}
	}

	
	@Override
	public void refresh(Object... param) {
		// The adapter stays null until a successful load creates it, so an earlier refresh only
		// reaches super.
		if (orderDetailListAdapter!=null) {
			orderDetailListAdapter.notifyDataSetChanged();
		}
		super.refresh(param);
	}
	
	/**
	 * It has no data of its own: count, items and row contents all come from
	 * mOrderDetailParse.mOrderDetailBean.showproducts.
	 */
	private class OrderDetailListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mOrderDetailParse.mOrderDetailBean.showproducts.size();
		}

		@Override
		public Object getItem(int arg0) {
			return mOrderDetailParse.mOrderDetailBean.showproducts.get(arg0);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * One holder reference is shared by all getView calls and reassigned on each one; it is
		 * valid only inside the current call.
		 */
		ViewHandler viewHandler;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row inflates the layout and caches its child views in a tag. A recycled row
			// reuses that tag and skips the findViewById lookups.
			if (convertView == null) {
				convertView = (LinearLayout) getLayoutInflater().inflate(R.layout.orderdetaillistitem, parent, false);

				viewHandler = new ViewHandler();

				viewHandler.productImage = (ImageView) convertView.findViewById(R.id.product_image);
				viewHandler.nameTextView = (TextView) convertView.findViewById(R.id.productname_value);
				viewHandler.numTextView = (TextView) convertView.findViewById(R.id.productnum_value);
				viewHandler.backmoneyTextView = (TextView) convertView.findViewById(R.id.productbackmoney_value);
				viewHandler.priceTextView = (TextView) convertView.findViewById(R.id.productprice_value);
				viewHandler.totalTextView = (TextView) convertView.findViewById(R.id.producttotal_value);

				convertView.setTag(viewHandler);
			} else {
				viewHandler = (ViewHandler) convertView.getTag();
			}

			// Each call sets the image for the product at this position, passing R.drawable.pic120
			// along with it.
			yLogicProcess.getInstanceofLogic().setImageView(OrderDetailActivity.this, viewHandler.productImage, mOrderDetailParse.mOrderDetailBean.showproducts.get(position).img, R.drawable.pic120);

			viewHandler.nameTextView.setText(mOrderDetailParse.mOrderDetailBean.showproducts.get(position).name);
			// These fields go straight to setText, just as they come from the parsed bean.
			viewHandler.numTextView.setText(mOrderDetailParse.mOrderDetailBean.showproducts.get(position).count);
			viewHandler.backmoneyTextView.setText(mOrderDetailParse.mOrderDetailBean.showproducts.get(position).backmoney);
			viewHandler.priceTextView.setText(mOrderDetailParse.mOrderDetailBean.showproducts.get(position).Price);
			viewHandler.totalTextView.setText(mOrderDetailParse.mOrderDetailBean.showproducts.get(position).sumprice);

			return convertView;
		}

		/**
		 * Holds one row's child views so that recycled rows need no repeat lookups.
		 */
		class ViewHandler {
			ImageView productImage;
			TextView nameTextView;
			TextView numTextView;
			TextView backmoneyTextView;
			TextView priceTextView;
			TextView totalTextView;
		}

	}
}
