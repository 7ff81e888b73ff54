/*
 * Shows a list of cities read from a local database, lets the user tick one, and either hands it
 * back to the calling screen or saves it and opens IndexActivity. doSelf chooses the header row
 * positions from the flag extra. It then starts a worker thread that queries every city under the
 * activity's lock while a progress dialog shows, and installs the adapter on the UI thread. The
 * adapter draws titleSet positions as headers and the other rows as selectable cities, marking
 * checkedPosition. A touch on the letter strip turns its vertical position into a header and jumps
 * the list there.
 */
package com.cylelin;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cylelin.tools.CXShare;
import com.cylelin.tools.DBManager;
import com.cylelin.tools.EventHelp;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class MoreCityActivity extends BaseActivity {
	
	private ListView moreCityListView;
	private DBManager dbManager;
	/**
	 * Null until the worker thread's query finishes. Each pair's name is the display name and its
	 * value is the city id.
	 */
	private ArrayList<BasicNameValuePair> cityList;
	private CityListViewAdapter adapter;
	// 返回按钮
	private Button backButton;

	// 保存选中城市
	private Button saveButton;
	// 字母导航图片
	private Button letterStrip;
	// 等待对话框
	private ProgressDialog mProgressDialog;
	// 来源页面标示
	private int fromFlag = 0;
	// 被选中的城市 默认为-1 没有选中
	private int checkedPosition = -1;
	// 以字母形式为分割,把同一字母要显示的对象的位置放入set当中
	private ArrayList<Integer> titleSet = new ArrayList<Integer>();

	@Override
	protected void doSelf() {
		// A missing extra gives 0. That case saves the city and opens IndexActivity; any other
		// value returns the city to the caller.
		fromFlag = getIntent().getIntExtra("flag", 0);
		if (fromFlag == 0) {
			// Both branches add exactly 22 positions, indexed 0 to 21 by the letter strip switch.
			// They must match the header rows that selectAllCity returns for the same flag,
			// because getView and the click handler treat each listed position as a header.
			titleSet.add(0);
			titleSet.add(13);
			titleSet.add(37);
			titleSet.add(66);
			titleSet.add(87);
			titleSet.add(91);
			titleSet.add(102);
			titleSet.add(114);
			titleSet.add(161);
			titleSet.add(190);
			titleSet.add(196);
			titleSet.add(227);
			titleSet.add(236);
			titleSet.add(253);
			titleSet.add(263);
			titleSet.add(280);
			titleSet.add(283);
			titleSet.add(318);
			titleSet.add(340);
			titleSet.add(360);
			titleSet.add(389);
			titleSet.add(418);
		}else {
			titleSet.add(0);
			titleSet.add(12);
			titleSet.add(36);
			titleSet.add(65);
			titleSet.add(86);
			titleSet.add(90);
			titleSet.add(101);
			titleSet.add(113);
			titleSet.add(160);
			titleSet.add(189);
			titleSet.add(195);
			titleSet.add(226);
			titleSet.add(235);
			titleSet.add(252);
			titleSet.add(262);
			titleSet.add(279);
			titleSet.add(282);
			titleSet.add(317);
			titleSet.add(338);
			titleSet.add(358);
			titleSet.add(386);
			titleSet.add(415);
		}
		
		new Thread() {
			public void run() {
				// Dialogs can only be touched on the UI thread, so the worker posts the show and
				// the later dismiss through runOnUiThread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mProgressDialog.setTitle("温馨提示");
						mProgressDialog.setMessage("正在初始化数据库,请等待...");
						mProgressDialog.show();
					}
				});
				// A tap on the list before this finishes finds adapter null, which the item click
				// handler allows for. The database is closed after its one query; onPause waits
				// for the query to end before it closes it too.
				synchronized (MoreCityActivity.this) {
					dbManager = new DBManager(MoreCityActivity.this);
					dbManager.openDatabase();
					cityList = dbManager.selectAllCity(fromFlag);
					dbManager.closeDatabase();
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mProgressDialog.dismiss();
						// The adapter is only built after cityList is filled, because getCount
						// reads cityList.size() straight away.
						adapter = new CityListViewAdapter();
						moreCityListView.setAdapter(adapter);
					}
				});
			};
		}.start();
	}

	@Override
	protected void initSelfView() {
		moreCityListView = (ListView) findViewById(R.id.morecity_listview);
		backButton = (Button) findViewById(R.id.back_button);
		saveButton = (Button) findViewById(R.id.save_button);
		letterStrip = (Button) findViewById(R.id.zimu_imageView);
		backButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		// The worker thread started in doSelf uses mProgressDialog, so the dialog must exist
		// before doSelf runs.
		mProgressDialog = new ProgressDialog(MoreCityActivity.this);
		
		letterStrip.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				float y = arg1.getY();
				// Each letter band is 13.807693 times dm.density pixels tall. For example, with
				// dm.density at 2.0, a touch at y = 60 gives 60 / 27.6 ≈ 2.17, which truncates to
				// index 2 and jumps to titleSet.get(2).
				int index = (int) (y / (13.807693f * dm.density));
				// There are 26 bands but only 22 headers, so some bands share a header (7 and 8,
				// 13 and 14, 19, 20 and 21). Indexes outside 0 to 25, such as touches above
				// or below the strip, do nothing.
				switch (index) {
				case 0:
					moreCityListView.setSelection(titleSet.get(0));
					break;
				case 1:
					moreCityListView.setSelection(titleSet.get(1));
					break;
				case 2:
					moreCityListView.setSelection(titleSet.get(2));
					break;
				case 3:
					moreCityListView.setSelection(titleSet.get(3));
					break;
				case 4:
					moreCityListView.setSelection(titleSet.get(4));
					break;
				case 5:
					moreCityListView.setSelection(titleSet.get(5));
					break;
				case 6:
					moreCityListView.setSelection(titleSet.get(6));
					break;
				case 7:
					moreCityListView.setSelection(titleSet.get(7));
					break;
				case 8:
					moreCityListView.setSelection(titleSet.get(7));
					break;
				case 9:
					moreCityListView.setSelection(titleSet.get(8));
					break;
				case 10:
					moreCityListView.setSelection(titleSet.get(9));
					break;
				case 11:
					moreCityListView.setSelection(titleSet.get(10));
					break;
				case 12:
					moreCityListView.setSelection(titleSet.get(11));
					break;
				case 13:
					moreCityListView.setSelection(titleSet.get(12));
					break;
				case 14:
					moreCityListView.setSelection(titleSet.get(12));
					break;
				case 15:
					moreCityListView.setSelection(titleSet.get(13));
					break;
				case 16:
					moreCityListView.setSelection(titleSet.get(14));
					break;
				case 17:
					moreCityListView.setSelection(titleSet.get(15));
					break;
				case 18:
					moreCityListView.setSelection(titleSet.get(16));
					break;
				case 19:
					moreCityListView.setSelection(titleSet.get(17));
					break;
				case 20:
					moreCityListView.setSelection(titleSet.get(17));
					break;
				case 21:
					moreCityListView.setSelection(titleSet.get(17));
					break;
				case 22:
					moreCityListView.setSelection(titleSet.get(18));
					break;
				case 23:
					moreCityListView.setSelection(titleSet.get(19));
					break;
				case 24:
					moreCityListView.setSelection(titleSet.get(20));
					break;
				case 25:
					moreCityListView.setSelection(titleSet.get(21));
					break;
				}
				// Returning false leaves the event unconsumed, so the Button's own touch handling
				// still runs after the jump.
				return false;
			}
		});

		moreCityListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touches at or right of 300 × dm.density are passed to the strip Button's
				// onTouchEvent, and its return value becomes the list's answer. When that is true,
				// the list does not handle the event itself.
				if (event.getX() >= (300 * dm.density))
					return letterStrip.onTouchEvent(event);
				else {
					return false;
				}
			}
		});
		moreCityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps on header rows are ignored, so checkedPosition only ever points at a city
				// row.
				if (!titleSet.contains(position)) {
					checkedPosition = position;
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
		});
	}

	@Override
	protected boolean hasNoToolBar() {
		return true;
	}

	@Override
	protected void loadXML() {
		setContentView(R.layout.morecity);
	}

	@Override
	protected void onClickClient(View view) {
		if (view == backButton) {
			MoreCityActivity.this.finish();
		} else if (view == saveButton) {
			// checkedPosition stays -1 until a city row is tapped.
			if (checkedPosition == -1) {
				// The message goes into errorContent, and alertDialog(false) is then called with
				// the selection still unset.
				errorContent = "您还没有选择城市";
				alertDialog(false);
			} else {
				// The launching intent is reused to carry the chosen city back.
				Intent intent = getIntent();
				if (fromFlag != 0) {
					intent.putExtra("cityId", cityList.get(checkedPosition).getValue());
					intent
							.putExtra("cityName", cityList.get(checkedPosition)
									.getName());
					// A result code of 0 equals Activity.RESULT_CANCELED, so the caller has to
					// read the cityId and cityName extras rather than test for RESULT_OK.
					MoreCityActivity.this.setResult(0, intent);
					MoreCityActivity.this.finish();
				} else {
					// Records an event with the city name and the label "SaveCity" before the
					// choice is stored.
					EventHelp.eventClick(MoreCityActivity.this, cityList
							.get(checkedPosition).getName(), "SaveCity");
					CXShare.getInstance(MoreCityActivity.this).saveCity(
							cityList.get(checkedPosition).getValue(),
							cityList.get(checkedPosition).getName());
					Intent intentCitySave = getDefaultIntent(true);
					intentCitySave.setClass(this, IndexActivity.class);
					// REORDER_TO_FRONT brings an existing IndexActivity instance forward instead
					// of stacking a new one, and finish then removes this screen.
					intentCitySave
							.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intentCitySave);
					finish();
				}
			}
		}
	}

	/**
	 * 城市选择列表的adapter
	 * 
	 */
	private class CityListViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return cityList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return cityList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// The row id is simply the position in cityList.
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout layout = null;
			// A new row is inflated on every call, since the layout depends on the position.
			// Header rows come from morecitylistitem01, and city rows come from
			// morecitylistitem02, which has the check icon.
			if (titleSet.contains(position)) {
				layout = (LinearLayout) getLayoutInflater().inflate(
						R.layout.morecitylistitem01, parent, false);
				TextView cityName = (TextView) layout
						.findViewById(R.id.cityname_textview);
				cityName.setText(cityList.get(position).getName());
			} else {
				layout = (LinearLayout) getLayoutInflater().inflate(
						R.layout.morecitylistitem02, parent, false);
				TextView cityName = (TextView) layout
						.findViewById(R.id.cityname_textview);
				ImageView nikeImage = (ImageView) layout // 对号icon
						.findViewById(R.id.nike_check);
				cityName.setText(cityList.get(position).getName());
				// Only the row at checkedPosition shows the check mark.
				if (checkedPosition == position) {
					nikeImage.setVisibility(View.VISIBLE);
				} else {
					nikeImage.setVisibility(View.GONE);
				}
			}
			return layout;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPause() {
		synchronized (this) {
			// dbManager stays null if the worker thread has not yet entered its locked block.
			if (dbManager != null) {
				dbManager.closeDatabase();
			}
		}
		super.onPause();
	}

}
