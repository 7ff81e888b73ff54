/*
 * Shows the saved addresses for the stored user id in a list. The list is fetched on a background
 * thread and handed to the UI thread through a Handler. doSelf reads the launch extras, opens the
 * wait dialog and starts download, and a successful result makes init build or refresh the adapter
 * and attach the row click listener. When launched with from set to "dealcentre", tapping a row
 * returns the chosen address to the caller; otherwise it opens the edit screen. Coming back from
 * the add or edit screen with the matching result code runs doSelf again, so the list is fetched
 * anew.
 */
package com.cylelin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cylelin.adapter.AddressListAdapter;
import com.cylelin.bean.AddressBean;
import com.cylelin.json.AddressListParse;
import com.cylelin.tools.CXShare;
import com.cylelin.tools.Tools;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class AddressListActivity extends BaseActivity {
	/**
	 * Handler message code for a successful response whose address list is null or empty.
	 */
	protected static final int NOADDRESS = 111113;
	TextView back;
	String from;
	boolean isShow;
	/**
	 * Row index to mark as selected; it starts from the extras and is replaced in init by the
	 * index whose address id equals addressid.
	 */
	int myposition;
	TextView addaddress;
	ArrayList<AddressBean> addressList;
	private ListView addressListView;
	AddressListAdapter addressListAdapter;
	AddressListParse addressListParse;
	String addressid;


	/**
	 * Runs again after the add or edit screen returns; each call shows the wait dialog and starts
	 * a new download, and later successes reuse the existing adapter through init's notify branch.
	 */
	@Override
	protected void doSelf() {
		if (extras != null) {
			from = extras.getString("from");
			myposition = extras.getInt("myposition");
			isShow = extras.getBoolean("isShow");
			addressid = extras.getString("addressid");
			if ("dealcentre".equals(from)) {
				back.setText("返回");
			} else {
				back.setText("账户");
			}
		}
		dialog();
		download();
	}

	/**
	 * Messages are handled on the thread that created this Handler, and all are ignored unless
	 * dialogState is true.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (dialogState) {
				// SUCCEED means a non-empty list was parsed; FAILURE means a non-200 status; NOADDRESS
				// means an empty or null list; ERROR means the request itself failed.
				if (msg.what == SUCCEED) {
					init();
					if (waitDialog != null) {
						waitDialog.dismiss();
					}
				} else if (msg.what == FAILURE) {
					alertDialog(false);
					if (waitDialog != null) {
						waitDialog.dismiss();
					}
				} else if (msg.what == NOADDRESS) {// 没有地址
					// The adapter exists only after an earlier successful load, so a first empty
					// result skips the refresh and only shows the alert.
					if (addressListAdapter != null) {
						addressListAdapter.notifyDataSetChanged();
					}
					alertDialog(false);
					if (waitDialog != null) {
						waitDialog.dismiss();
					}
				} else if (msg.what == UPDATE) {
					if (waitDialog != null) {
						waitDialog.dismiss();
					}
				} else if (msg.what == ERROR) {
					if (waitDialog != null) {
						waitDialog.dismiss();
					}
				}
			}
		}
	};

	protected void init() {
		if (addressList == null) {
			return;
		}
		// If several entries match addressid, the last match wins, and with no match myposition
		// keeps its extras value; for example, matches at rows 1 and 3 give myposition 3.
		for (int i = 0; i < addressList.size(); i++) {
			if (addressid != null && !"".equals(addressid)) {
				if (addressid.equals(addressList.get(i).getAddressid())) {
					myposition = i;
				}
			}
		}
		// The adapter is built once and later loads only notify it; only "dealcentre" mode gets
		// selection mode and the preselected row.
		if (addressListAdapter == null) {
			if (extras != null) {
				from = extras.getString("from");
				if ("dealcentre".equals(from)) {
					addressListAdapter = new AddressListAdapter(this, addressList, true);
					addressListAdapter.setSelected(myposition, isShow);
				} else {
					addressListAdapter = new AddressListAdapter(this, addressList, false);
				}
			} else {
				addressListAdapter = new AddressListAdapter(this, addressList, false);
			}

			addressListView.setAdapter(addressListAdapter);
		} else {
			addressListAdapter.notifyDataSetChanged();
		}
		// Called on every successful load; setOnItemClickListener replaces any earlier listener.
		listener();
	}

	private void listener() {
		addressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				final AddressBean address = addressList.get(position);
				if (extras != null) {
					if ("dealcentre".equals(from)) {
						addressListAdapter.setSelected(myposition, isShow);
						Intent intent = getIntent();
						intent.putExtra("address", address);
						intent.putExtra("myposition", position);
						// Reuses the launching Intent, so the caller gets back its own extras plus
						// the chosen address and its row index.
						setResult(222221, intent);
						finish();
					} else {
						if (extras == null) {
							extras = new Bundle();
						}
						// The address is added to the shared extras bundle, so the edit screen
						// also receives every original launch extra.
						extras.putSerializable("address", address);
						Intent intent = getDefaultIntent(true);
						intent.setClass(AddressListActivity.this, AddressEditActivity.class);
						intent.putExtras(extras);
						// Request 333333 pairs with result 444444 in onActivityResult to reload
						// the list.
						startActivityForResult(intent, 333333);
					}
				} else {
					if (extras == null) {
						extras = new Bundle();
					}
					extras.putSerializable("address", address);
					Intent intent = getDefaultIntent(true);
					intent.setClass(AddressListActivity.this, AddressEditActivity.class);
					intent.putExtras(extras);
					startActivityForResult(intent, 333333);
				}
			}
		});
	}

	private void download() {
		Tools.getExecutorService().execute(new Runnable() {
			@Override
			public void run() {
				// Common post parameters from Tools, to which the method name and stored user id
				// are appended.
				ArrayList<BasicNameValuePair> datas = Tools.getPostData(AddressListActivity.this);

				datas.add(new BasicNameValuePair("method", "customer.getaddresslist"));
				datas.add(new BasicNameValuePair("userid", CXShare.getInstance(AddressListActivity.this).getUserId()));
				// A return of 1 means the request completed, and the parser's status code then
				// separates server success from failure.
				int result = Tools.requestToParse(AddressListActivity.this, null, datas, addressListParse, false, null);
				// Saved before branching so a following alert can show the server's description.
				errorContent = addressListParse.getDescription();
				if (result == 1) {// 请求成功
					if (addressListParse.getStatusCode() == 200) {
						addressList=addressListParse.addressList;
						Log.i("adapter", "======="+addressList);
						if(addressList!=null&&addressList.size()>0){
							handler.sendMessage(handler.obtainMessage(SUCCEED));
						}else{
							handler.sendMessage(handler.obtainMessage(NOADDRESS));
						}
					} else {
						handler.sendMessage(handler.obtainMessage(FAILURE));
					}
				} else {
					handler.sendMessage(handler.obtainMessage(ERROR));
				}
				
			}
		});
	}

	@Override
	protected void initSelfView() {
		back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(this);
		addressListView = (ListView) findViewById(R.id.addressListView);
		addaddress = (TextView) findViewById(R.id.addaddress);
		addaddress.setOnClickListener(this);
		// download reads this parser from the background thread, so it is created here along with
		// the views.
		addressListParse = new AddressListParse();
	}

	@Override
	protected boolean hasNoToolBar() {
		return false;
	}

	@Override
	protected void loadXML() {
		this.setContentView(R.layout.addresslist);

	}

	@Override
	protected void onClickClient(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		case R.id.addaddress:
			intent = getDefaultIntent(true);
			intent.setClass(this, AddressAddActivity.class);
			// Request 111111 pairs with result 222222 in onActivityResult to reload the list.
			startActivityForResult(intent, 111111);
			break;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 111111 && resultCode == 222222) {
			doSelf();
		}
		if(requestCode == 333333 && resultCode == 444444){
			doSelf();
		}
	}

}
