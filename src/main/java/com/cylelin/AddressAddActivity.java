/*
 * Lets a logged-in user add a delivery address through a form and a three-wheel province, city and
 * county picker, then posts it to the server. doSelf loads provinces from the local SQLite
 * database on a worker thread and sends message 11; the handler then runs initSelCity on the main
 * thread. initSelCity loads the cities of the chosen province and the counties of the chosen city,
 * builds the wheel labels and attaches the wheel listeners. Those listeners keep provinceId,
 * cityId and areaId and the address text up to date. Save validates the form, and download sends
 * these shared fields on a worker thread, with the outcome coming back through the handler.
 */
package com.cylelin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylelin.adapter.ArrayWheelAdapter;
import com.cylelin.json.AddAddressParse;
import com.cylelin.others.MyRelativeLayout;
import com.cylelin.others.OnWheelChangedListener;
import com.cylelin.others.WheelView;
import com.cylelin.tools.CXShare;
import com.cylelin.tools.DBManager;
import com.cylelin.tools.Tools;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.message.BasicNameValuePair;

public class AddressAddActivity extends BaseActivity {

	TextView back;
	TextView save;
	TextView addressedit;
	EditText uerinfoedit;
	EditText localedit;
	EditText mobileedit;
	EditText phoneedit;
	EditText emailedit;
	EditText posstedit;
	
	/**
	 * One county row. getArea fills only areaId and areaName; the other fields are never set in
	 * this class.
	 */
	class Area {
		public String areaId;
		public String areaName;
		public String postCode;
		public String isShow;
		public String father;
	}

	/**
	 * One city row. getCityList fills only cityID and cityName.
	 */
	class City {
		public String cityID;
		public String cityName;
		public String isShow;
		public String father;
	}

	class Province {
		public String provinceId;
		public String provincName;
	}

	/**
	 * Table names joined into the SQL. The columns read are ProvinceId/ProvinceName,
	 * CityId/CityName and CountyId/CountyName, and each query is ordered by PYCode.
	 */
	public static final String PROVINCE_TABLE = "province_table";
	public static final String CITY_TABLE = "city_table";
	public static final String COUNTY_TABLE = "county_table";
	private WheelView provinceView;
	private WheelView CityView;
	private WheelView AreaView;
	/**
	 * Labels shown on the wheels, one per list entry at the same index, so a wheel index can be
	 * used directly as an index into privinceList, cityList or areaList.
	 */
	private String[] pArray;
	private String[] cArray;
	private String[] aArray;
	private ArrayList<Province> privinceList;
	private ArrayList<City> cityList;
	private ArrayList<Area> areaList;
	/**
	 * Starting wheel indices. Each is set to the position of the entry whose name equals
	 * provinceValue, cityValue or areaValue, and stays 0 when that value is null or matches
	 * nothing.
	 */
	private int plocationID;
	private int clocationID;
	private int alocationID;
	private boolean firstPickerOpen = true;

	DBManager db;
	SQLiteDatabase database;
	String userid;
	View layout;
	String fullname;
	String local;
	String mobile;
	String email;
	String phone;
	String post;
	/**
	 * Region ids picked on the wheels; download reads them on a worker thread.
	 */
	String provinceId;
	String cityId;
	String areaId;
	private MyRelativeLayout allLayout;
	private RelativeLayout bottomLayout;
	private AlertDialog alertDialog;

	String provinceValue;
	String cityValue;
	String areaValue;
	AddAddressParse addAddressParse;
	String addressid;

	/**
	 * Created as a field, so it runs on the thread that builds the activity, and background work
	 * posts here to touch views. Messages 1 and 2 come from the resize listener and hide or show
	 * the bottom bar.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				bottomLayout.setVisibility(View.GONE);
			} else if (msg.what == 2) {
				bottomLayout.setVisibility(View.VISIBLE);
			}

			// When dialogState is false, every message except 1 and 2 is dropped, including 11, so
			// the wheels then never get their data.
			if (!dialogState) {
				return;
			}
			if (msg.what == 11) {
				initSelCity();
			} else if (msg.what == SUCCEED) {
				// SUCCEED means the address was saved; init shows the success prompt. FAILURE means the
				// server refused it, ERROR means the request failed, and UPDATE is handled the same
				// way. All three show errorContent, which download filled in.
				init();
				
				if (waitDialog != null) {
					waitDialog.dismiss();
				}
			} else if (msg.what == FAILURE) {

				alertDialog(false);

				if (waitDialog != null) {
					waitDialog.dismiss();
				}
			}  else if (msg.what == UPDATE) {

				alertDialog(false);

				if (waitDialog != null) {
					waitDialog.dismiss();
				}
			} else if (msg.what == ERROR) {

				alertDialog(false);

				if (waitDialog != null) {
					waitDialog.dismiss();
				}
			}
		}
	};

	@Override
	protected void doSelf() {
		// Region data loads only for a logged-in user whose database opened. Otherwise
		// privinceList stays null and message 11 is never sent.
		if (CXShare.getInstance(AddressAddActivity.this).isLogin()) {

			db = new DBManager(this);
			database = db.openDatabase();
			if (database != null) {
				userid = CXShare.getInstance(AddressAddActivity.this)
						.getUserId();
				// The query runs off the main thread. getProvinceList catches its own exceptions,
				// so message 11 is sent once it returns, even after a query error.
				Tools.getExecutorService().execute(new Runnable() {

					@Override
					public void run() {
						getProvinceList();
						handler.sendMessage(handler.obtainMessage(11));
					}
				});
			}
		}

	}

	/**
	 * Labels longer than three characters are cut to their first three plus a dot, so a
	 * five-character name shows as three characters and ".". Shorter names are kept whole.
	 */
	private void initProvinceData() {
		pArray = new String[privinceList.size()];
		for (int i = 0; i < privinceList.size(); i++) {
			String temp = privinceList.get(i).provincName;
			if (temp.length() > 3) {
				pArray[i] = temp.substring(0, 3) + ".";
			} else {
				pArray[i] = temp;
			}
		}
	}

	private void initCityData() {

		cArray = new String[cityList.size()];
		for (int i = 0; i < cityList.size(); i++) {
			String temp = cityList.get(i).cityName;
			if (temp.length() > 3) {
				cArray[i] = temp.substring(0, 3) + ".";
			} else {
				cArray[i] = temp;
			}
		}

	}

	private void initAreaData() {
		aArray = new String[areaList.size()];
		for (int i = 0; i < areaList.size(); i++) {
			String temp = areaList.get(i).areaName;
			if (temp.length() > 3) {
				aArray[i] = temp.substring(0, 3) + ".";
			} else {
				aArray[i] = temp;
			}
		}

	}

	private void getProvinceList() {
		privinceList = new ArrayList<Province>();
		Cursor cursor = null;
		try {
			String sql = "select * from " + PROVINCE_TABLE
					+ " order by PYCode";
			cursor = database.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				Province province = new Province();
				province.provinceId = cursor.getString(cursor
						.getColumnIndexOrThrow("ProvinceId"));

				province.provincName = cursor.getString(cursor
						.getColumnIndexOrThrow("ProvinceName"));

				if (provinceValue != null
						&& provinceValue.equals(province.provincName)) {
					// The index is taken before the add, so size() equals this entry's position,
					// for example 0 for the first row.
					plocationID = privinceList.size();
				}

				privinceList.add(province);

			}
			ArrayList<String> name = new ArrayList<String>();
			for (int i = 0; i < privinceList.size(); i++) {
				name.add(privinceList.get(i).provincName);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			cursor = null;
		}

	}

	private void getCityList(String id) {

		cityList = new ArrayList<City>();
		Cursor cursor = null;
		try {
			String sql = "select * from " + CITY_TABLE
					+ " where ProvinceId=? order by PYCode";
			// The province id is bound as a query argument rather than pasted into the SQL.
			cursor = database.rawQuery(sql, new String[] { id });
			while (cursor.moveToNext()) {
				City city = new City();
				city.cityID = cursor.getString(cursor
						.getColumnIndexOrThrow("CityId"));

				city.cityName = cursor.getString(cursor
						.getColumnIndexOrThrow("CityName"));

				if (cityValue != null && cityValue.equals(city.cityName)) {
					clocationID = cityList.size();
				}

				cityList.add(city);

			}
			ArrayList<String> name = new ArrayList<String>();
			for (int i = 0; i < cityList.size(); i++) {
				name.add(cityList.get(i).cityName);
			}

			System.out.println(cityList.size());

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			cursor = null;
		}

	}

	private void getArea(String id) {

		System.out.println("area  " + id);
		areaList = new ArrayList<Area>();
		Cursor cursor = null;
		try {
			String sql = "select * from " + COUNTY_TABLE
					+ " where CityId=? order by PYCode";
			cursor = database.rawQuery(sql, new String[] { id });
			while (cursor.moveToNext()) {
				Area area = new Area();
				area.areaId = cursor.getString(cursor
						.getColumnIndexOrThrow("CountyId"));
				area.areaName = cursor.getString(cursor
						.getColumnIndexOrThrow("CountyName"));
				if (areaValue != null && areaValue.equals(area.areaName)) {
					alocationID = areaList.size();
				}

				areaList.add(area);

			}
			ArrayList<String> name = new ArrayList<String>();
			for (int i = 0; i < areaList.size(); i++) {
				name.add(areaList.get(i).areaName);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			cursor = null;
		}

	}

	/**
	 * Loads in a chain: the chosen province gives the city list, and the chosen city gives the
	 * area list. Each guard checks that the starting index lies within the list the step before
	 * produced.
	 */
	private void initSelCity() {

		if (privinceList != null && privinceList.size() > plocationID) {
			getCityList(privinceList.get(plocationID).provinceId);
			provinceValue = privinceList.get(plocationID).provincName;
			provinceId = privinceList.get(plocationID).provinceId;
		}

		if (cityList != null && cityList.size() > clocationID) {
			getArea(cityList.get(clocationID).cityID);
			cityValue = cityList.get(clocationID).cityName;
			cityId = cityList.get(clocationID).cityID;
		}

		if (areaList != null && areaList.size() > alocationID) {
			areaValue = areaList.get(alocationID).areaName;
			areaId = areaList.get(alocationID).areaId;
		}
		// Labels are built only after all three lists are loaded, so each array matches its list.
		initProvinceData();
		initCityData();
		initAreaData();

		provinceView.setAdapter(new ArrayWheelAdapter<String>(pArray));
		CityView.setAdapter(new ArrayWheelAdapter<String>(cArray));
		AreaView.setAdapter(new ArrayWheelAdapter<String>(aArray));

		provinceView.setVisibleItems(5);
		CityView.setVisibleItems(5);
		AreaView.setVisibleItems(5);

		provinceView.setCurrentItem(plocationID);
		provinceView.addChangingListener(new OnWheelChangedListener() {
			// A new province reloads its cities and resets both the city and area wheels to index
			// 0. If the province has no cities, the old city and area lists are left in place, and
			// the city and area ids are cleared.
			public void onChanged(WheelView wheel, int oldValue, int newValue) {

				getCityList(privinceList.get(newValue).provinceId);
				provinceValue = privinceList.get(newValue).provincName;
				provinceId = privinceList.get(newValue).provinceId;
				if (cityList.size() > 0) {
					getArea(cityList.get(0).cityID);
					initCityData();
					initAreaData();
					CityView.setAdapter(new ArrayWheelAdapter<String>(cArray));
					AreaView.setAdapter(new ArrayWheelAdapter<String>(aArray));
					CityView.setCurrentItem(0);
					cityValue = cityList.get(0).cityName;
					cityId = cityList.get(0).cityID;
					AreaView.setCurrentItem(0);
					if (areaList.size() > 0) {
						areaValue = areaList.get(0).areaName;
						areaId = areaList.get(0).areaId;
					} else {
						areaValue = null;
						areaId = null;
					}
					// Sets province plus city first, then overwrites that with the county added
					// when the new city has counties.
					addressedit.setText(provinceValue + cityList.get(0).cityName);
					if (areaList.size() > 0) {
						addressedit.setText(provinceValue
								+ cityList.get(0).cityName
								+ areaList.get(0).areaName);
					}
				} else {
					cityId = null;
					areaId = null;
				}

			}
		});
		CityView.setCurrentItem(clocationID);
		// A new city reloads its counties and resets the county wheel to 0. The index is checked
		// against cityList first. With no counties, the county id and name are cleared and the
		// text shows only province and city.
		CityView.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (cityList.size() > newValue) {
					getArea(cityList.get(newValue).cityID);
					cityValue = cityList.get(newValue).cityName;
					cityId = cityList.get(newValue).cityID;
					initAreaData();
					AreaView.setAdapter(new ArrayWheelAdapter<String>(aArray));
					AreaView.setCurrentItem(0);
					if (areaList.size() > 0) {
						areaValue = areaList.get(0).areaName;
						areaId = areaList.get(0).areaId;
					} else {
						areaValue = null;
						areaId = null;
						addressedit.setText(provinceValue + cityValue);
					}
					if (areaList.size() > 0) {
						addressedit.setText(provinceValue + cityValue
								+ areaList.get(0).areaName);
					}

				}

			}
		});

		AreaView.setCurrentItem(alocationID);
		// Updates the county id and the address text. The text is built from the full names, not
		// the shortened labels.
		AreaView.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {

				areaValue = areaList.get(newValue).areaName;
				areaId = areaList.get(newValue).areaId;
				addressedit.setText(provinceValue + cityValue + areaValue);
				Log.v("ceshi",
						String.valueOf(plocationID + clocationID + alocationID));
			}

		});

	}

	/**
	 * Success prompt. Its confirm button sets result code 222222 for the caller and closes the
	 * screen.
	 */
	protected void init() {
		AlertDialog.Builder adb = new AlertDialog.Builder(AddressAddActivity.this);
		adb.setTitle("温馨提示");
		adb.setMessage("添加地址成功");
		adb.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						setResult(222222);
						finish();
					}
				});
		adb.show();

	}

	@Override
	protected void initSelfView() {

		// Clicks on back, save and the address field all go to onClickClient through this
		// activity.
		back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(this);
		save = (TextView) findViewById(R.id.save);
		save.setOnClickListener(this);
		addressedit = (TextView) findViewById(R.id.addressedit);
		addressedit.setOnClickListener(this);
		uerinfoedit = (EditText) findViewById(R.id.uerinfoedit);
		localedit = (EditText) findViewById(R.id.localedit);
		mobileedit = (EditText) findViewById(R.id.mobileedit);
		phoneedit = (EditText) findViewById(R.id.phoneedit);
		emailedit = (EditText) findViewById(R.id.emailedit);
		posstedit = (EditText) findViewById(R.id.posstedit);
		allLayout = (MyRelativeLayout) findViewById(R.id.all);

		bottomLayout = (RelativeLayout) findViewById(R.id.bottom);

		// A drop in height sends message 1, which hides the bottom bar. Any other resize sends 2,
		// which shows it again. The view change goes through the handler.
		allLayout.setOnResizeListener(new MyRelativeLayout.OnResizeListener() {

			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
				if (h < oldh) {
					handler.sendEmptyMessage(1);
				} else {
					handler.sendEmptyMessage(2);
				}
			}
		});

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The wheel layout is inflated once here and reused as the picker dialog's view each time
		// it opens.
		layout = inflater.inflate(R.layout.addwheel, null);
		provinceView = (WheelView) layout.findViewById(R.id.province);
		CityView = (WheelView) layout.findViewById(R.id.city);
		AreaView = (WheelView) layout.findViewById(R.id.area);

		// The picker dialog exists only when dialogState is true, and the address-field click uses
		// it.
		if (dialogState) {
			alertDialog = new AlertDialog.Builder(this).create();
		}

	}

	@Override
	protected boolean hasNoToolBar() {
		return false;
	}

	@Override
	protected void loadXML() {
		setContentView(R.layout.addressadd);
	}

	@Override
	protected void onClickClient(View v) {
		switch (v.getId()) {
		case R.id.back:

			finish();
			break;

		case R.id.save:

			// Trimmed values go into fields that download later reads from its worker thread.
			fullname = uerinfoedit.getText().toString().trim();
			post = posstedit.getText().toString().trim();
			local = localedit.getText().toString().trim();
			mobile = mobileedit.getText().toString().trim();
			email = emailedit.getText().toString().trim();
			phone = phoneedit.getText().toString().trim();

			// Checks run in this order: name, address, mobile, landline, email, postcode. The
			// first failure puts its message in errorContent, shows it and stops the save.
			if ("".equals(fullname)) {
				errorContent = "收货人姓名不能为空";
				alertDialog(false);
				break;
			} else {
				for (int i = 0; i < fullname.length(); i++) {
					char c = fullname.charAt(i);
					// Each character must lie in the CJK Unified Ideographs range 0x4E00 to
					// 0x9FFF. A name with any Latin letter fails at that character, and the field
					// is cleared.
					if (c >= 0x4E00 && c <= 0x9FFF) {
					} else {
						uerinfoedit.setText("");
						errorContent = "收货人姓名必须为中文！";
						alertDialog(false);
						// Return and break both end onClickClient here, because nothing follows
						// the switch.
						return;
					}
				}

				if (fullname.length() < 2) {
					errorContent = "收货人姓名最少2个汉字";
					alertDialog(false);
					break;
				}
			}
			
			if ("".equals(local)) {
				errorContent = "收货地址不能为空";
				alertDialog(false);
				break;
			} else if (local.trim().length() < 8) {
				errorContent = "收货地址不能少于8个字符";
				alertDialog(false);
				break;
			} 
			
			 else if ("".equals(mobile)) {
				  errorContent = "请输入手机号码";
				  alertDialog(false);
				break;
			}else if(!"".equals(mobile)&&mobile.length()!=11 ||!"".equals(mobile)&& !"1".equals(mobile.subSequence(0, 1))){
				//如手机不为空验证手机合法性
				  errorContent = "请输入正确的手机号码";
				  alertDialog(false);
				break;
			}else if(!"".equals(phone)&&phone.length()<7){
				//如果电话不为空验证电话合法行
				  errorContent = "请输入正确的固定电话";
				  alertDialog(false);
				break;
			}
			 else if ("".equals(email)) {
				errorContent = "邮箱不能为空";
				alertDialog(false);
				break;
			} else if (!isEmail(email)) {
				errorContent = "请输入正确的邮箱地址";
				alertDialog(false);
				break;
			} else if ("".equals(post)) {
				errorContent = "邮编不能为空";
				alertDialog(false);
				break;
			} else if (post.length() != 6) {
				errorContent = "邮编只能为六位";
				alertDialog(false);
				break;
			}
			
			// dialog() runs before the request starts. The handler dismisses waitDialog when any
			// result arrives.
			dialog();
			
			download();

			break;

		case R.id.addressedit:

			// The adapters are reset from the current labels each time the picker opens.
			provinceView.setAdapter(new ArrayWheelAdapter<String>(pArray));
			CityView.setAdapter(new ArrayWheelAdapter<String>(cArray));
			AreaView.setAdapter(new ArrayWheelAdapter<String>(aArray));

			alertDialog.setView(layout);
			// Both buttons only close the dialog. The wheel listeners have already applied each
			// change, so confirm and cancel keep the same selection.
			alertDialog.setButton("确定",
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
						}
					});
			alertDialog.setButton2("取消",
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
						}
					});
			alertDialog.show();

			// firstPickerOpen is true until the first open of the picker after the regions have
			// loaded. That open fills the address text and the ids from the first entry of each list,
			// and only if that city has at least one area. Later opens leave the current selection
			// unchanged.
			if (firstPickerOpen && areaList != null) {
				if (areaList.size() > 0) {
					addressedit
							.setText(privinceList.get(0).provincName
									+ cityList.get(0).cityName
									+ areaList.get(0).areaName);
			
					provinceId = privinceList.get(0).provinceId;
					cityId = cityList.get(0).cityID;
					areaId = areaList.get(0).areaId;
				}
				firstPickerOpen = false;
			}

			// 隐藏输入键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			View view = getCurrentFocus();
			if (view != null) {
				imm.hideSoftInputFromWindow(view.getWindowToken(),
						InputMethodManager.RESULT_UNCHANGED_SHOWN);
			}

			break;

		default:

			break;
		}

	}

	/**
	 * Builds the request from Tools.getPostData plus the method name and the form fields, then
	 * calls Tools.requestToParse on the executor thread.
	 */
	private void download() {
		Tools.getExecutorService().execute(new Runnable() {

			@Override
			public void run() {
				ArrayList<BasicNameValuePair> nvp = Tools.getPostData(AddressAddActivity.this);
				nvp.add(new BasicNameValuePair("method", "customer.addaddress"));
				nvp.add(new BasicNameValuePair("FullName", fullname));
				// String concatenation turns a null id into the text "null" before it is sent.
				nvp.add(new BasicNameValuePair("Province", provinceId + ""));
				nvp.add(new BasicNameValuePair("City", cityId + ""));
				nvp.add(new BasicNameValuePair("Area", areaId + ""));
				nvp.add(new BasicNameValuePair("Addressetail", local));
				nvp.add(new BasicNameValuePair("Post", post));
				nvp.add(new BasicNameValuePair("Mobile", mobile));
				nvp.add(new BasicNameValuePair("Email", email));
				nvp.add(new BasicNameValuePair("userid", userid));
				nvp.add(new BasicNameValuePair("Phone", phone));
				addAddressParse = new AddAddressParse();
				int result = Tools.requestToParse(AddressAddActivity.this, null, nvp,
						addAddressParse, false, null);

				// errorContent is set before any message is sent, so the handler's alert shows the
				// server's description.
				errorContent = addAddressParse.getDescription();

				if (result == 1) {// 返回成功

					// Only transport result 1 together with status 200 counts as saved. A status
					// other than 200 leads to FAILURE, and a transport failure leads to ERROR.
					if (addAddressParse.getStatusCode() == 200) {
																
						// Keeps the id the server returned for the new address.
						addressid = addAddressParse.addressid;

						handler.sendMessage(handler.obtainMessage(SUCCEED));
					}  else {
						handler.sendMessage(handler.obtainMessage(FAILURE));
					}  
				} else {
					handler.sendMessage(handler.obtainMessage(ERROR));
				}
			}
		});
	}
	
	public static boolean isEmail(String strEmail) {
		String strPattern = "^[a-zA-Z0-9]([\\w\\.-]*[a-zA-Z0-9])?@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(strEmail);
		return m.matches();
	}
}
