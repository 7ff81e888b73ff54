/*
 * Lets the user pick a starting city, either from a fixed list of five or from the device
 * location, then saves the chosen id and name and opens IndexActivity. When no city is saved yet,
 * onResume opens the city database on a worker thread and starts a lookup. If the network provider
 * is off, the lookup calls myLocation on that thread; otherwise it starts locationThread, and
 * callBack handles the located address. Both paths map the locality name to an id through
 * DBManager.selectCityId and set cityFlag, which the Save button requires. Tapping a list row
 * overrides any located city and clears locationFlag, so a late location result is ignored.
 */
package com.cylelin;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cylelin.others.LocationInfo;
import com.cylelin.tools.CXShare;
import com.cylelin.tools.DBManager;
import com.cylelin.tools.EventHelp;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

/**
 * 初始选择城市
 */
public class CityActivity extends BaseActivity implements LocationInfo.LocationCallBack
{
	private Button backButton, saveButton, moreCityButton;	// 返回  保存 更多城市 按钮
	/**
	 * 城市列表  地理位置flag  选择框焦点
	 */
	private CityListViewAdapter adapter;
	/**
	 * Display name as key and city id as value; filled once by the constructor and only read
	 * afterwards.
	 */
	private ArrayList<BasicNameValuePair> citylist=new ArrayList<BasicNameValuePair>();
	/**
	 * locationFlag says a location result may still be applied; cancel, onPause and a list pick
	 * clear it. cityFlag means cityId holds a usable choice. locationStart marks a lookup as
	 * running so the database thread does not start a second one.
	 */
	private boolean locationFlag=true,cityFlag=false,locationStart=false;
	private ProgressDialog mProgressDialog;
	private ListView cityListView;
	/**
	 * The current choice, written by either location path or by getView for the checked row, and
	 * read by Save.
	 */
	private String cityName,cityId;
	private DBManager dbManager;
	private TextView locationTextView;	// 定位后 当前显示的地名
	private Thread locationThread;
	// flag 选择框的焦点
	private int checkedPosition=-1;
	private LocationInfo locationInfo;
	// 默认城市信息
	public CityActivity(){
		citylist.add(new BasicNameValuePair("北京市", "101101"));
		citylist.add(new BasicNameValuePair("上海市", "103101"));
		citylist.add(new BasicNameValuePair("天津市", "101102"));
		citylist.add(new BasicNameValuePair("重庆市", "105100"));
		citylist.add(new BasicNameValuePair("广州市", "104104101"));
	}
	/**
	 * 执行的方法
	 */
	@Override
	protected void doSelf() {
		
		locationInfo = new LocationInfo(this);
	}
	/**
	 * 初始化视图
	 */
	@Override
	protected void initSelfView(){
		if("".equals(CXShare.getInstance(this).getCityId())){
			isTopPage=true;
		}else{
			isTopPage=false;
		}
		cityListView=(ListView)findViewById(R.id.city_list);
		locationTextView=(TextView)findViewById(R.id.location_textview);
		backButton=(Button)this.findViewById(R.id.back_button);
		saveButton=(Button)this.findViewById(R.id.save_button);
		moreCityButton=(Button)this.findViewById(R.id.morecity_button);
		backButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		moreCityButton.setOnClickListener(this);
		mProgressDialog=new ProgressDialog(this);
		adapter=new CityListViewAdapter();
		cityListView.setAdapter(adapter);
		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Redrawing the list makes getView run for the checked row, and that is where the
				// selection is actually applied.
				checkedPosition = arg2;
				adapter.notifyDataSetChanged();
			}
		});
	}
	@Override
	protected boolean hasNoToolBar() {
		return true;
		
	}
	/**
	 * 加载布局文件
	 */
	@Override
	protected void loadXML() {
		setContentView(R.layout.city);
	}
	/**
	 * 点击监听事件
	 */
	@Override
	protected void onClickClient(View v) {
		if(v==backButton){
			finish();
		}else if(v==saveButton){
			// cityFlag becomes true only after a located name maps to an id, or after a checked
			// row is drawn.
			if(cityFlag){
				//保存选择的城市
				EventHelp.eventClick(this, cityName, "SaveCity");
				CXShare.getInstance(CityActivity.this).saveCity(cityId, cityName);
				Intent intent=getDefaultIntent(true);
				intent.setClass(CityActivity.this, IndexActivity.class);
				// REORDER_TO_FRONT brings an existing IndexActivity instance forward instead of
				// stacking a new one.
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				finish();
			}else{
				errorContent = "请您选择城市";
				alertDialog(false);
			}
		}else if(v==moreCityButton){	// 更多城市
			Intent intent=getDefaultIntent(true);
			intent.setClass(CityActivity.this, MoreCityActivity.class);
			startActivity(intent);
		}
	}
	/**
	 * 启动地理位置线程和判断是否有城市id
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// A new thread object is built on every onResume but started only when the network
		// provider is enabled. Its cancel button also removes the location listener, which the
		// other path's cancel button does not.
		locationThread = new Thread(){
			public void run() {
				locationStart=true;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mProgressDialog = new ProgressDialog(CityActivity.this);
						mProgressDialog.setTitle("温馨提示");
						mProgressDialog.setMessage("正在定位,请等待...!如果您想自己选择城市,请取消!");
						mProgressDialog.setButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								locationFlag = false;
								locationStart = false;
								locationTextView.setText("定位已取消");
								locationInfo.locationManager.removeUpdates(locationInfo.locationManagerListener);
							}
						});
						if(dialogState){
							mProgressDialog.show();
						}
					}
				});
				locationInfo.searchWayForLocation();
			}
		};
		// The lookup runs only when nothing was chosen in this screen and no city is saved;
		// otherwise the saved name is shown.
		if(cityId==null||cityId.length()==0){
			if("".equals(CXShare.getInstance(CityActivity.this).getCityId())){
				locationTextView.setText("正在定位...");
				locationFlag=true;
				new Thread(){
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mProgressDialog = new ProgressDialog(CityActivity.this);
								mProgressDialog.setTitle("温馨提示");
								mProgressDialog.setMessage("正在初始化数据库,请等待...");
								mProgressDialog.show();
							}
						});
						// The DBManager is created lazily and opened off the UI thread, so a later
						// onResume reuses the open instance.
						if(dbManager==null){
							dbManager=new DBManager(CityActivity.this);
						}
						if(!dbManager.isOpen()){
							dbManager.openDatabase();
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mProgressDialog.cancel();
							}
						});
						// If a lookup is already running, this thread only opens the database and
						// does nothing else.
						if(!locationStart){
							locationStart=true;
							boolean open = Settings.Secure.isLocationProviderEnabled(getContentResolver(),
									LocationManager.NETWORK_PROVIDER);
							if(!open){
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										mProgressDialog = new ProgressDialog(CityActivity.this);
										mProgressDialog.setTitle("温馨提示");
										mProgressDialog.setMessage("正在定位,请等待...!如果您想自己选择城市,请取消!");
										mProgressDialog.setButton("取消", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												locationFlag = false;
												locationStart = false;
												locationTextView.setText("定位已取消");
											}
										});
										mProgressDialog.show();
									}
								});
								// The address is resolved synchronously here, then the trimmed
								// locality name is mapped to an id; a null address or an empty
								// name leaves cityId unchanged.
								LocationInfo.Address address=locationInfo.myLocation();
								if(address!=null&&address.LocalityName!=null){
									cityName=address.LocalityName.trim();
									if(cityName!=null&&cityName.length()!=0){
										cityId=dbManager.selectCityId(cityName);
									}
								}
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										mProgressDialog.dismiss();
									}
								});
								// The result is dropped if the user cancelled, paused or picked a
								// row while the lookup ran.
								if(locationFlag){
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// locationStart is cleared first and stays true only
											// on success, so a failed lookup can be retried on the
											// next resume.
											locationStart=false;
											if(cityId!=null&&cityId.length()!=0){
												cityFlag=true;
												locationTextView.setText(cityName);
												locationStart=true;
											}else{
												errorContent = "定位失败,请手动选择城市";
												alertDialog(false);
												locationStart=false;
											}
										}
									});
								}
							}else{
								// With the provider enabled, the work moves to locationThread, and
								// the answer comes through callBack.
								locationThread.start();
							}
						}
					}
				}.start();
			}else{
				locationTextView.setText(CXShare.getInstance(CityActivity.this).getCityName());
			}
		}
	}
	/**
	 * 线程回调
	 */
	@Override
	public void callBack(LocationInfo.Address address) {
		// Only the first result applied while locationFlag is set counts; updates are removed
		// right away, so no further callbacks arrive.
		if(locationFlag){
			locationInfo.locationManager.removeUpdates(locationInfo.locationManagerListener);
			// A null locality becomes "", which then goes to the id lookup. If the database is not
			// open, cityId keeps its previous value.
			cityName=address.LocalityName==null?"":address.LocalityName.trim();
			System.out.println("cityNmae === "+cityName);
			if(locationFlag){
				if(dbManager!=null&&dbManager.isOpen())
					cityId=dbManager.selectCityId(cityName);
			}
			mProgressDialog.dismiss();
			if(cityId!=null&&cityId.length()!=0){
				cityFlag=true;
				locationTextView.setText(cityName);
				locationStart=true;
			}else{
				errorContent = "定位失败,请手动选择城市";
				alertDialog(false);
				locationStart=false;
			}
		}
	}
	/**
	 * 地理位置城市显示
	 */
	private class CityListViewAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return citylist.size();
		}
		@Override
		public Object getItem(int arg0) {
			return citylist.get(arg0);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, and the holder in the view tag saves repeated findViewById calls.
			if(convertView==null){
				convertView=(LinearLayout)getLayoutInflater().inflate(R.layout.citylistitem,parent, false);
				viewHandler=new ViewHandler();
				viewHandler.cityName=(TextView)convertView.findViewById(R.id.cityname_textview);
				viewHandler.nikeImage=(ImageView)convertView.findViewById(R.id.nike_check);
				convertView.setTag(viewHandler);
			}else{
				viewHandler=(ViewHandler)convertView.getTag();
			}
			viewHandler.cityName.setText(citylist.get(position).getName());
			// Drawing the checked row sets cityId and cityName and clears locationFlag, so the
			// list pick wins over any location result. This runs again each time that row is
			// redrawn.
			if(checkedPosition==position){
				cityFlag=true;
				locationFlag=false;
				cityId=citylist.get(position).getValue();
				cityName=citylist.get(position).getName();
				locationTextView.setText(cityName);
				viewHandler.nikeImage.setVisibility(View.VISIBLE);
			}else{
				viewHandler.nikeImage.setVisibility(View.GONE);
			}
			return convertView;
		}
		/**
		 * A single holder field is shared by all rows and overwritten on every getView call.
		 */
		private ViewHandler viewHandler;
		class ViewHandler{
			TextView cityName;
			ImageView nikeImage;
		}
	}
	/**
	 * acitivity的结果返回
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * activity暂停 地理位置始终为false
	 */
	protected void onPause() {
		// Clearing locationFlag stops results that arrive after the screen is paused, and the
		// location updates stop too; onResume starts a new lookup while no city is chosen.
		locationFlag=false;
		locationStart=false;
		locationInfo.locationManager.removeUpdates(locationInfo.locationManagerListener);
		super.onPause();
	}
	/**
	 * 销毁
	 */
	protected void onDestroy() {
		// 关闭数据库
		if(dbManager!=null){
			// The database is closed only if onResume ever created the manager.
			dbManager.closeDatabase();
		}
		super.onDestroy();
	}
}
