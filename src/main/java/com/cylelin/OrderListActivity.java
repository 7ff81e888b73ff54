/*
 * Shows the user's orders in three tabs that send Orderstatus 0, 1 or 2, loading them page by page
 * through the order.orderlist request. requset runs the request on the executor from
 * Tools.getExecutorService, fills mOrderListParse, and then on the UI thread either builds the
 * adapter and footer for a first page or refreshes the list for a later page. The scroll listener
 * asks for the next page when the footer row comes into view. A tab tap resets the paging counters
 * and replaces the parser before loading again. OrderListAdapter reads straight from
 * mOrderListParse, so the rows follow whatever that parser currently holds.
 */
package com.cylelin;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylelin.json.OrderListParse;
import com.cylelin.others.MyActivityManager;
import com.cylelin.tools.CXShare;
import com.cylelin.tools.EventHelp;
import com.cylelin.tools.Tools;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class OrderListActivity extends BaseActivity {
	private Button backButton;
	private TextView lastClick;
	private TextView agoClick;
	private ViewGroup selected;
	private TextView canclClick;
	/**
	 * Status sent with each request: 0 for the lastClick tab, 1 for agoClick, 2 for canclClick.
	 */
	private int Orderstatus = 0;
	private int PageIndex = 1;// 提交数据给服务器显示信息的哪一页
	private int PageSize = 10;// 提交数据给服务器每页显示的数目
	private int totalPage = 0;//返回来数据的总页数
	private OrderListParse mOrderListParse;
	private OrderListAdapter adapter;
	/**
	 * Footer row is added only when the first page reports more than one page; onScroll's page
	 * arithmetic counts it as one extra item.
	 */
	private View footer;
	private ListView orderListView;
	private TextView nothingTextView;
	/**
	 * Horizontal pixel offset where the selected highlight is currently drawn; the next animation
	 * starts from this value.
	 */
	int selectedOffset = 0;
	/**
	 * When true, requset shows the loading dialog, but only for page 1; each tab change sets it
	 * back to true.
	 */
	private boolean dialogFlag = true;
	@Override
	protected void doSelf() {
		// Must exist before requset captures it, and the adapter reads from this same object.
		mOrderListParse = new OrderListParse();
		requset();
		orderListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState){

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				System.out.println("totalItemCount == " + totalItemCount);
				// True when the last row, the footer included, is on screen.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					// Before the first reply totalPage is 0, so this returns early until a page
					// count is known; on the last page the footer is taken off.
					if (PageIndex >= totalPage) {
						if (orderListView.getFooterViewsCount() > 0) {				
							orderListView.removeFooterView(footer);
						}
						return;
					}
					// The footer counts as one item. After page 1, 10 orders plus the footer give
					// 11 = 1*10+1, so page 2 is requested. PageIndex rises before the reply
					// arrives, so further scroll events still showing 11 items give 2*10+1 = 21
					// and send no second request.
					if (PageIndex * PageSize + 1 == totalItemCount) {

						PageIndex++;
						requset();
					}
				}

			}
		});
	}

	@Override
	protected void initSelfView() {
		selected = (ViewGroup) findViewById(R.id.selected);
		lastClick = (TextView) findViewById(R.id.lastClick);
		agoClick = (TextView) findViewById(R.id.agoClick);
		canclClick = (TextView) findViewById(R.id.canclClick);
		backButton = (Button) findViewById(R.id.back_button);
		orderListView = (ListView) findViewById(R.id.orderlist);
		nothingTextView = (TextView) findViewById(R.id.nothing_textview);
		backButton.setOnClickListener(this);
		lastClick.setOnClickListener(this);
		agoClick.setOnClickListener(this);
		canclClick.setOnClickListener(this);
	}

	@Override
	protected boolean hasNoToolBar() {
		return false;
	}

	@Override
	protected void loadXML() {
		setContentView(R.layout.orderlist);
	}

	@Override
	protected void onClickClient(View v) {
		if (v == backButton) {
			Tools.indexNum = 4;
			choIndexNum(Tools.indexNum);
			Intent intent = getDefaultIntent(true);
			intent.setClass(this, AcountInfoActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			MyActivityManager.getActivityManage().removeAllActivityExceptOne();
		} else if (v == lastClick) {
			// The highlight always moves, but only a change of tab reloads; tapping the current
			// tab keeps the pages already loaded.
			doTranslateAnimation(selectedOffset, 0);
			selectedOffset = 0;
			if (Orderstatus != 0) {					
				if (orderListView.getFooterViewsCount() > 0) {				
					orderListView.removeFooterView(footer);
				}
				// The new parser empties what the adapter reads and fails requset's identity check
				// for the old tab's reply; the list stays hidden until the new reply is applied.
				mOrderListParse = new OrderListParse();
				orderListView.setVisibility(View.GONE);
				Orderstatus = 0;
				PageIndex = 1;
				PageSize = 10;
				dialogFlag = true;
				requset();
			}
		} else if (v == agoClick) {
			// Offsets are dp scaled by dm.density: at density 2 this tab sits at 212 px and the
			// third tab at 428 px.
			doTranslateAnimation(selectedOffset , (int) (106 * dm.density));
			selectedOffset = (int) (106 * dm.density);
			if (Orderstatus != 1) {
				if (orderListView.getFooterViewsCount() > 0) {				
					orderListView.removeFooterView(footer);
				}
				mOrderListParse = new OrderListParse();
				orderListView.setVisibility(View.GONE);
				Orderstatus = 1;
				PageIndex = 1;
				PageSize = 10;
				dialogFlag = true;
				requset();
			}
		} else if (v == canclClick) {
			doTranslateAnimation(selectedOffset, (int) (214 * dm.density));
			selectedOffset = (int) (214 * dm.density);
			if (Orderstatus != 2) {
				if (orderListView.getFooterViewsCount() > 0) {				
					orderListView.removeFooterView(footer);
				}
				mOrderListParse = new OrderListParse();
				orderListView.setVisibility(View.GONE);
				Orderstatus = 2;
				PageIndex = 1;
				PageSize = 10;
				dialogFlag = true;
				requset();
			}
		}
	}

	// 订单列表适配器
	private class OrderListAdapter extends BaseAdapter {
		private RelativeLayout nameItem;
		private ViewHandler viewHandler;

		public OrderListAdapter() {

		}

		@Override
		public int getCount() {
			// Zero while no reply has filled the parser, as right after a tab change.
			return (mOrderListParse == null
					|| mOrderListParse.mOrderListBean == null || mOrderListParse.mOrderListBean.orderList == null) ? 0
					: mOrderListParse.mOrderListBean.orderList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return mOrderListParse.mOrderListBean.orderList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused: the holder is built once per inflated row and kept in the row's
			// tag.
			if (convertView == null) {
				convertView = (LinearLayout) getLayoutInflater().inflate(
						R.layout.orderlistitem, parent, false);
				viewHandler = new ViewHandler();
				viewHandler.orderIdTextView = (TextView) convertView
						.findViewById(R.id.orderid_TextView);				
				viewHandler.consigneeTextView = (TextView) convertView
						.findViewById(R.id.consignee_TextView);
				viewHandler.totalpriceTextView = (TextView) convertView
						.findViewById(R.id.totalprice_TextView);
				viewHandler.timeTextView = (TextView) convertView
						.findViewById(R.id.time_TextView);
				viewHandler.nameLayout = (LinearLayout) convertView
						.findViewById(R.id.name_layout);
				convertView.setTag(viewHandler);
			} else {
				viewHandler = (ViewHandler) convertView.getTag();
			}
			viewHandler.orderIdTextView
					.setText(mOrderListParse.mOrderListBean.orderList.get(position).orderid);					
			viewHandler.consigneeTextView
					.setText(mOrderListParse.mOrderListBean.orderList.get(position).consignee);
			viewHandler.totalpriceTextView
					.setText(mOrderListParse.mOrderListBean.orderList.get(position).totalprice);
			viewHandler.timeTextView
					.setText(mOrderListParse.mOrderListBean.orderList.get(position).time);
			// A reused row still holds the previous order's name rows, so they are cleared before
			// one nameitem row is added for each entry in nameList.
			viewHandler.nameLayout.removeAllViews();
			for (int i = 0; i < mOrderListParse.mOrderListBean.orderList.get(
					position).nameList.size(); i++) {
				nameItem = (RelativeLayout) getLayoutInflater().inflate(
						R.layout.nameitem, parent, false);
				TextView nameTextView = (TextView) nameItem
						.findViewById(R.id.name_TextView);
				nameTextView.setText(mOrderListParse.mOrderListBean.orderList
						.get(position).nameList.get(i));
				viewHandler.nameLayout.addView(nameItem);
			}
			return convertView;
		}

		private class ViewHandler {
			TextView orderIdTextView;
			TextView consigneeTextView;
			TextView totalpriceTextView;
			TextView timeTextView;
			LinearLayout nameLayout;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	/**
	 * Fetches page PageIndex for Orderstatus on the shared executor and applies the result on the
	 * UI thread. mOrderListParse is filled by the request, so each page lands in the same parser.
	 * A tab tapped meanwhile replaces the parser, and the old tab's answer is then dropped.
	 */
	private void requset() {
		nothingTextView.setVisibility(View.GONE);
		// The parser in use when the request starts, compared with the field again after the
		// blocking call.
		final OrderListParse parse = mOrderListParse;
		Tools.getExecutorService().execute(new Runnable() {

			@Override
			public void run() {
				// The dialog appears only for the first page of a load, not for pages fetched by
				// scrolling.
				if (dialogFlag) {
					if (PageIndex == 1) {
						dialog();
					}
				}
				ArrayList<BasicNameValuePair> postData = Tools
						.getPostData(OrderListActivity.this);
				postData.add(new BasicNameValuePair("method",
						"order.orderlist"));
				postData.add(new BasicNameValuePair("userid", CXShare
						.getInstance(OrderListActivity.this).getUserId()));
				postData.add(new BasicNameValuePair("Orderstatus", ""
						+ Orderstatus));
				postData.add(new BasicNameValuePair("PageIndex", ""
						+ PageIndex));
				postData.add(new BasicNameValuePair("PageSize", "" + PageSize));
				// Blocks this worker thread while it fills parse. Any state other than 1 takes the
				// last branch with alertDialog(true); with state 1, the parsed status code
				// decides.
				int state = Tools.requestToParse(OrderListActivity.this, null,
						postData, parse, false, null);
				if (parse != mOrderListParse) {
					return;
				}
				if (state == 1) {
					if (mOrderListParse.getStatusCode() == 200) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								orderListView.setVisibility(View.VISIBLE);
								// Paging follows the server: current_page and page_count replace
								// the local counters.
								PageIndex = mOrderListParse.mOrderListBean.current_page;
								totalPage = mOrderListParse.mOrderListBean.page_count;
								// Later pages only refresh the existing adapter; page 1, including
								// after a tab change, gets a new adapter, footer and click
								// listener.
								if (adapter != null && PageIndex != 1) {
									adapter.notifyDataSetChanged();
								} else {
									// The footer is added before setAdapter and only if more pages
									// exist, so a one-page list has none.
									if (orderListView.getFooterViewsCount() == 0
											&& totalPage > 1) {
										footer = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
												.inflate(
														R.layout.orderlistfooter,
														null);	
										orderListView.addFooterView(footer);
									}
									adapter = new OrderListAdapter();
									orderListView.setAdapter(adapter);
									orderListView
											.setOnItemClickListener(new AdapterView.OnItemClickListener() {

												@Override
												public void onItemClick(
														AdapterView<?> arg0,
														View arg1, int arg2,
														long arg3) {
													// The footer is a list item too; skipping it keeps
													// arg2 within orderList.
													if (arg1 != footer) {					

														// Logs the tap as "orderid|status" before opening
														// the detail screen for that order id.
														EventHelp
																.eventClick(
																		OrderListActivity.this,
																		mOrderListParse.mOrderListBean.orderList
																				.get(arg2).orderid
																				+ "|"
																				+ mOrderListParse.mOrderListBean.orderList
																						.get(arg2).status);
														Intent intent = getDefaultIntent(true);					
														intent.setClass(
																OrderListActivity.this,
																OrderDetailActivity.class);
														intent.putExtra(
																"OrderId",
																mOrderListParse.mOrderListBean.orderList
																		.get(arg2).orderid);
														startActivity(intent);
													}
												}
											});
								}	
							}
						});
						// Called on the worker thread right after the UI update is posted, not
						// inside it.
						negative();
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								negative();
								// A page after the first is asked for again on the next scroll.
								if (PageIndex > 1) {
									PageIndex--;
								}
								errorContent = mOrderListParse.getDescription();
								alertDialog(false);

							}
						});
					}
				} else {
					// The page step is undone here as well, so after a failed page 2 PageIndex is
					// 1 again and the 11 items once more match 1*10+1 on the next scroll.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							negative();
							if (PageIndex > 1) {
								PageIndex--;
							}
							alertDialog(true);
						}
					});

				}
				// Posted last from this thread, so on the UI thread it runs after whichever result
				// runnable was posted above, errors included.
				runOnUiThread(new Runnable() {//订单为空时显示为空提示
					@Override
					public void run() {
						if (mOrderListParse.mOrderListBean == null	
								|| mOrderListParse.mOrderListBean.orderList == null
								|| mOrderListParse.mOrderListBean.orderList
										.size() == 0) {
							nothingTextView.setVisibility(View.VISIBLE);
						}
					}
				});
			}
		});

	}
	
	/**
	 * Slides the highlight from x1 to x2 pixels over 400 ms, speeding up. fillAfter keeps it drawn
	 * at x2 without moving the view itself, which is why callers store x2 in selectedOffset.
	 */
	public void doTranslateAnimation(int x1, int x2) {
		TranslateAnimation animation = new TranslateAnimation(x1, x2, 0, 0);
		animation.setDuration(400);
		animation.setFillAfter(true);
		animation.setInterpolator(new AccelerateInterpolator());
		selected.startAnimation(animation);
	}
}
