/*
 * Shows one saved delivery address and lets the user edit or delete it, sending each change to the
 * server. When the user is logged in, doSelf opens the local region database, reads the address
 * bean from the extras and loads the province list on a pool thread. Message 11 then makes the
 * handler build three cascading wheels for province, city and area on the main thread. The save
 * button first swaps the read-only views for edit fields, and a second tap validates the input and
 * posts it through download; the delete button posts through deleteDownload. Both requests report
 * back through handler messages, which show an error alert or a success dialog that finishes the
 * activity.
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
import com.cylelin.bean.AddressBean;
import com.cylelin.json.AddressDeleteParse;
import com.cylelin.json.AddressEditParse;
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

public class AddressEditActivity extends BaseActivity {

	 @Override
	protected void doSelf() {
		// Without a login nothing is loaded, so address stays null and no view is filled.
		if(CXShare.getInstance(this).isLogin()){
			db=new DBManager(this);
	        database=db.openDatabase();
	        address=(AddressBean)extras.getSerializable("address");
	    			// The database query runs off the main thread, and the wheels are only touched
	    			// later, when the handler receives message 11.
	    			Tools.getExecutorService().execute(new Runnable() {

	    				public void run() {
	    					getProvinceList();
	    					handler.sendMessage(handler.obtainMessage(11));
	    				}
	    			});
	    		// The read-only views show the stored values; the edit fields are only filled when
	    		// the save button switches to edit mode.
	    		uerinfoshow.setText(address.getFullname());
	    		addressshow.setText(address.getProvince()+address.getCity()+address.getArea());
	    		localshow.setText(address.getLocal());
	    		mobileshow.setText(address.getMobile());
	    		phoneshow.setText(address.getPhone());
	    		emailshow.setText(address.getEmail());
	    		postshow.setText(address.getPost());
	    }
		
	}
	
	/**
	 * Wheel layout inflated once in initSelfView and reused as the content of alertDialog each
	 * time the region picker opens.
	 */
	View layout;
	EditText uerinfoedit,localedit,mobileedit,phoneedit,emailedit,postedit; 
	TextView addressedit,save,back,uerinfoshow,addressshow,localshow,mobileshow,phoneshow,emailshow,postshow,deleteAddress;
	private WheelView provinceView = null;
	private WheelView CityView = null;
	private WheelView AreaView = null;
	/**
	 * Display labels for the wheels, one for each entry of the matching list at the same index, so
	 * a wheel position selects the list entry at that position.
	 */
	private String[] pArray;
	private String[] cArray;
	private String[] aArray;
	/**
	 * Positions of the selected province, city and area in their lists. The loaders set them from
	 * a name or id match, and initSelCity uses them as the starting wheel positions; 0 picks the
	 * first entry.
	 */
	private int plocationID = 0;
	private int clocationID = 0;
	private int alocationID = 0;
	private ArrayList<Province> privinceList;
	private ArrayList<Area> areaList;
	private ArrayList<City> cityList;
	private AlertDialog alertDialog;
	private MyRelativeLayout allLayout;
	private RelativeLayout bottomLayout;
	/**
	 * False while the screen is read-only. The first save tap sets it and shows the edit fields,
	 * and the next tap validates and submits.
	 */
	boolean isChange=false;
	DBManager db;
	SQLiteDatabase database=null;
	/**
	 * Table names spliced into the SQL of getProvinceList, getCityList and getArea.
	 */
	public static final String PROVINCE_TABLE = "province_table";
	public static final String CITY_TABLE = "city_table";
	public static final String COUNTY_TABLE = "county_table";
	
	AddressBean address;
	String fullname,post,local,mobile,email,title,phone;
	String provinceValue,cityValue,areaValue;//选中的省、市、区的名称
	String provinceId,cityId,areaId;//选中的省、市、区的编号
	@Override
	protected void initSelfView() {
		back=(TextView)findViewById(R.id.back);
		back.setOnClickListener(this);
		save=(TextView)findViewById(R.id.save);
		save.setOnClickListener(this);
		
		addressedit=(TextView)findViewById(R.id.addressedit);
		addressedit.setOnClickListener(this);
		
		uerinfoedit=(EditText)findViewById(R.id.uerinfoedit);
		
		localedit=(EditText)findViewById(R.id.localedit);
		
		mobileedit=(EditText)findViewById(R.id.mobileedit);
		
		phoneedit=(EditText)findViewById(R.id.phoneedit);
		
		emailedit=(EditText)findViewById(R.id.emailedit);
		
		postedit=(EditText)findViewById(R.id.postedit);
		
		addressshow=(TextView)findViewById(R.id.addressshow);
		
		uerinfoshow=(TextView)findViewById(R.id.uerinfoshow);
		
		localshow=(TextView)findViewById(R.id.localshow);
		
		mobileshow=(TextView)findViewById(R.id.mobileshow);
		
		phoneshow=(TextView)findViewById(R.id.phoneshow);
		
		emailshow=(TextView)findViewById(R.id.emailshow);
		
		postshow=(TextView)findViewById(R.id.postshow);
		
		// Inflated without a parent because it becomes the dialog's content view, not part of the
		// activity layout.
		layout = ((LayoutInflater) getSystemService("layout_inflater"))
				.inflate(R.layout.addwheel, null);

		provinceView = (WheelView) layout.findViewById(R.id.province);
		CityView = (WheelView) layout.findViewById(R.id.city);
		AreaView = (WheelView) layout.findViewById(R.id.area);
		allLayout=(MyRelativeLayout)findViewById(R.id.all);
		bottomLayout=(RelativeLayout)findViewById(R.id.bottom);
		// The root layout reports size changes. A height smaller than before sends message 1 to
		// hide the bottom bar, and any other change sends 2 to show it again.
		allLayout.setOnResizeListener(new MyRelativeLayout.OnResizeListener() {
			
			public void OnResize(int w, int h, int oldw, int oldh) {
				if(h<oldh){
					handler.sendEmptyMessage(1);
				}else{
					handler.sendEmptyMessage(2);
				}
			}
		});
		// alertDialog and the delete button exist only when dialogState is true, so the region
		// picker and the delete click both depend on it.
		if(dialogState){
			alertDialog= new AlertDialog.Builder(this).create();
			deleteAddress=(TextView)findViewById(R.id.deleteAddress);
			deleteAddress.setOnClickListener(this);
		}
	}

	@Override
	protected boolean hasNoToolBar() {
		return false;
	}

	@Override
	protected void loadXML() {
		setContentView(R.layout.addressedit);
	}


	@Override
	protected void onClickClient(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
			
		case R.id.save:
			 // Second tap: each field is trimmed and checked in order. The first failed check sets
			 // errorContent, shows the alert and stops without sending.
			 if(isChange){
				 fullname=uerinfoedit.getText().toString().trim();
					post=postedit.getText().toString().trim();
					local=localedit.getText().toString().trim();
					mobile=mobileedit.getText().toString().trim();
					email=emailedit.getText().toString().trim();
					phone=phoneedit.getText().toString().trim();
					if("".equals(fullname)){
						errorContent="收货人姓名不能为空";
						alertDialog(false);
						break;
					}
					// Every character must lie in the CJK Unified Ideographs block U+4E00 to
					// U+9FFF, so Latin letters, digits and inner spaces fail, and a failure also
					// clears the field. For "张三" both characters pass, while "Tom" fails at 'T'.
					for (int i = 0; i < fullname.length(); i++) {
						char c = fullname.charAt(i);
						if (c<0x4e00||c>0x9fff) {
							uerinfoedit.setText("");
							errorContent="收货人姓名必须为中文！";
							alertDialog(false);
							return;
						}
					}
					// Checked after the character scan, so a single ideograph such as "张" passes
					// the scan and fails here.
					if (fullname.length() < 2) {
						errorContent="收货人姓名最少2个汉字";
						alertDialog(false);
						break;
					}
					if("".equals(local)){
						errorContent="收货地址不能为空";
						alertDialog(false);
						break;
					}
					// local is already trimmed, so the text from its first to its last non-space
					// character must be at least eight characters long.
					if(local.trim().length()<8){
						errorContent="收货地址不能少于8个字符";
						alertDialog(false);
						break;
					}
					if("".equals(mobile)){
						errorContent="请输入手机号码";
						alertDialog(false);
						break;
					}
					// The empty case is handled above, so this requires exactly 11 characters
					// starting with '1'. For example, "13800000000" passes, while "23800000000" or
					// a 10-character number fails; the characters after the '1' are not checked.
					if(!"".equals(mobile) && (mobile.length()!=11 || !mobile.substring(0,1).equals("1"))){
						errorContent="请输入正确的手机号码";
						alertDialog(false);
						break;
					}
					// The landline is optional: an empty value skips the check, and anything else
					// needs at least 7 characters.
					if(!"".equals(phone) && phone.length()<7){
						errorContent="请输入正确的固定电话";
						alertDialog(false);
						break;
					}
					if("".equals(email)){
						errorContent="邮箱不能为空";
						alertDialog(false);
						break;
					}
					if(!(isEmail(email))){
						errorContent="请输入正确的邮箱地址";
						alertDialog(false);
						break;
					}
					if("".equals(post)){
						errorContent="邮编不能为空";
						alertDialog(false);
						break;
					}
					// Only the length is checked, so any six characters pass, for example "100000"
					// and also "abcdef".
					if(post.length()!=6){
						errorContent="邮编只能为六位";
						alertDialog(false);
						break;
					}
					// isChange is reset before the request. A failed save sets it again, so the
					// next tap saves the edited fields again.
					isChange=false;
					dialog();
					// The request runs on a pool thread, and its outcome returns to the handler as
					// SUCCEED, FAILURE or ERROR.
					download();
					break;
			}else{
				// First tap: the button label changes, the edit fields appear filled from the
				// stored bean, and the read-only views are hidden.
				save.setText("完成");
				uerinfoedit.setVisibility(View.VISIBLE);
				localedit.setVisibility(View.VISIBLE);
				mobileedit.setVisibility(View.VISIBLE);
				phoneedit.setVisibility(View.VISIBLE);
				emailedit.setVisibility(View.VISIBLE);
				postedit.setVisibility(View.VISIBLE);
				addressedit.setVisibility(View.VISIBLE);
				uerinfoedit.setText(address.getFullname());
	    		addressedit.setText(address.getProvince()+address.getCity()+address.getArea());
	    		localedit.setText(address.getLocal());
	    		mobileedit.setText(address.getMobile());
	    		phoneedit.setText(address.getPhone());
	    		emailedit.setText(address.getEmail());
	    		postedit.setText(address.getPost());
	    		
	    		addressshow.setVisibility(View.GONE);
				uerinfoshow.setVisibility(View.GONE);
	    		localshow.setVisibility(View.GONE);
	    		mobileshow.setVisibility(View.GONE);
	    		phoneshow.setVisibility(View.GONE);
	    		emailshow.setVisibility(View.GONE);
	    		postshow.setVisibility(View.GONE);
				isChange=true;
			}
			
			break;
			
		// Opens the region picker. The adapters are rebuilt from the current label arrays, so the
		// wheels show the lists last chosen by the listeners.
		case R.id.addressedit:
			provinceView.setAdapter(new ArrayWheelAdapter<String>(pArray));
			CityView.setAdapter(new ArrayWheelAdapter<String>(cArray));
			AreaView.setAdapter(new ArrayWheelAdapter<String>(aArray));
			alertDialog.setView(layout);
			// Both buttons have empty listeners. The wheel listeners store the selection as the
			// wheels turn, so either button only closes the dialog and keeps the current choice.
			alertDialog.setButton("确定",
					new android.content.DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int which) {

						}
					});
			alertDialog.setButton2("取消",
					new android.content.DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int which) {
						}
					});
			alertDialog.show();
			// The keyboard is hidden after the dialog is shown. Without a focused view there is no
			// window token, and the step is skipped.
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			View tempView=getCurrentFocus();
			if(tempView!=null){
				imm.hideSoftInputFromWindow(tempView.getWindowToken(),0);
			}
			break;
			
		// Deletion asks for confirmation first. Only the positive button calls dialog() and starts
		// deleteDownload.
		case R.id.deleteAddress:
			AlertDialog.Builder adb=new AlertDialog.Builder(this);
			adb.setTitle("温馨提示");
			adb.setMessage("你确定要删除该地址吗？");
			adb.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					dialog();
					deleteDownload();
				}
			});
			adb.setNegativeButton("取消",null);
			adb.show();
			break;
		}
		
	}

	/**
	 * Success dialog showing the title set by the pool thread. Its button sets result code 444444
	 * and closes the activity.
	 */
	protected void init(){
		AlertDialog.Builder adb=new AlertDialog.Builder(this);
		adb.setTitle("温馨提示");
		adb.setMessage(title);
		adb.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				setResult(444444);
				finish();
			}
		});
		adb.show();
	}
	
	private void deleteDownload(){
		Tools.getExecutorService().execute(new Runnable() {
			
			public void run() {
				// Common post parameters from Tools.getPostData, plus the method name, the address
				// id and the user id.
				ArrayList<BasicNameValuePair> param = Tools.getPostData(AddressEditActivity.this);
				param.add(new BasicNameValuePair("method", "customer.deladdress"));
				param.add(new BasicNameValuePair("ID", address.getAddressid()));
				param.add(new BasicNameValuePair("userid", CXShare.getInstance(AddressEditActivity.this).getUserId()));
				addressDeleteParse = new AddressDeleteParse();
				// A result other than 1 means the request or parse failed, reported as message ERROR.
				// Otherwise, success is judged by the parser. errorContent is set in both cases
				// before posting, so the alert shows the server description.
				int result = Tools.requestToParse(AddressEditActivity.this, null, param, addressDeleteParse, false, null);
				errorContent = addressDeleteParse.getDescription();
				if (result != 1) {
					handler.sendMessage(handler.obtainMessage(ERROR));
					return;
				}
					// Delete success is judged by isSuccessful. The parser's addressid and the
					// title that init will show are stored before SUCCEED is sent.
					if (addressDeleteParse.isSuccessful()) {
						addressid= addressDeleteParse.addressid;
						title="删除地址成功";
						handler.sendMessage(handler.obtainMessage(SUCCEED));
						return;
					}
					
					handler.sendMessage(handler.obtainMessage(FAILURE));
			}
		});
	}
	/**
	 * Parsers are kept in fields, and the pool threads read their description and id after the
	 * request returns.
	 */
	AddressDeleteParse addressDeleteParse;
	AddressEditParse addressEditParse;
	String addressid;
	private void download() {
		Tools.getExecutorService().execute(new Runnable() {

			public void run() {
				// Text is read from the edit fields again at send time, untrimmed, while
				// validation used trimmed copies.
				ArrayList<BasicNameValuePair> param = Tools.getPostData(AddressEditActivity.this);
				param.add(new BasicNameValuePair("method", "customer.editaddress"));
				param.add(new BasicNameValuePair("ID", address.getAddressid()));
				param.add(new BasicNameValuePair("FullName", uerinfoedit.getText().toString()));
				// provinceId, cityId and areaId are the values last set by initSelCity or a wheel
				// listener, not the bean's ids. They are null when the chosen province or city has
				// no children.
				param.add(new BasicNameValuePair("Province", provinceId));
				param.add(new BasicNameValuePair("City",cityId));
				param.add(new BasicNameValuePair("Area", areaId));
				param.add(new BasicNameValuePair("Addressetail", localedit.getText().toString()));
				param.add(new BasicNameValuePair("Post", postedit.getText().toString()));
				param.add(new BasicNameValuePair("Mobile", mobileedit.getText().toString()));
				param.add(new BasicNameValuePair("Email", emailedit.getText().toString()));
				param.add(new BasicNameValuePair("userid", CXShare.getInstance(AddressEditActivity.this).getUserId()));
				param.add(new BasicNameValuePair("Phone", phoneedit.getText().toString()));
				addressEditParse = new AddressEditParse();
				int result = Tools.requestToParse(AddressEditActivity.this, null, param, addressEditParse, false, null);
				errorContent = addressEditParse.getDescription();
				if (result != 1) {
					isChange=true;
					handler.sendMessage(handler.obtainMessage(ERROR));
					return;
				}
					// The edit succeeds only on status code 200 from the parser. Any other code
					// sends FAILURE, with the server description already in errorContent.
					if (addressEditParse.getStatusCode()==200) {
						addressid=addressEditParse.addressid;
						title="修改地址成功";
						handler.sendMessage(handler.obtainMessage(SUCCEED));
						return;
					}
					isChange=true;
					handler.sendMessage(handler.obtainMessage(FAILURE));
			}
		});
	}
	
	/**
	 * Builds province labels in list order. A name longer than three characters keeps its first
	 * three and gains a dot, so a five-character name becomes three characters plus "."; a
	 * two-character name is unchanged.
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
	
	/**
	 * Same shortening for city labels, built from cityList.
	 */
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
	

	/**
	 * Same shortening for area labels, built from areaList.
	 */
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
	
	/**
	 * Runs on a pool thread from doSelf and reads every province ordered by PYCode, so list index
	 * equals wheel position. plocationID is first set by a name match with provinceValue and then
	 * overwritten by an id match with the bean's province id. On an exception the trace is
	 * printed, and the list keeps the rows read so far.
	 */
	private void getProvinceList() {
		privinceList = new ArrayList<Province>();
		Cursor cursor = null;
		try {
			String query = "select * from " + PROVINCE_TABLE
					+ " order by PYCode";
			cursor =database.rawQuery(query, null);
			while (cursor.moveToNext()) {
				Province province = new Province();
				province.provinceId = cursor.getString(cursor.getColumnIndexOrThrow("ProvinceId"));
				province.provincName = cursor.getString(cursor.getColumnIndexOrThrow("ProvinceName"));
				// size() before the add is the index this row is about to take.
				if(provinceValue!=null && provinceValue.equals(province.provincName)){
					plocationID=privinceList.size();
				}
				privinceList.add(province);
			}
			if(address!=null && address.getProvinceid()!=null && !"".equals(address.getProvinceid())){
				for (int i = 0; i < privinceList.size(); i++) {
						if(privinceList.get(i).provinceId.equals(address.getProvinceid())){
							plocationID=i;
						}
			  }
		   }
			System.out.println(privinceList.size()+"=="+plocationID+"address.getProvinceid():"+address.getProvinceid());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Loads the cities whose ProvinceId equals id, ordered by PYCode, into a new cityList. It sets
	 * clocationID as getProvinceList does, by name first and then by the bean's city id.
	 * clocationID is not reset, so with no match it keeps its previous value.
	 */
	private void getCityList(String id) {
		cityList = new ArrayList<City>();
		Cursor cursor = null;
		try {
			String query = "select * from " + CITY_TABLE
					+ " where ProvinceId=? order by PYCode";
			// The id is bound as a query argument, not concatenated into the SQL.
			cursor = database.rawQuery(query, new String[] { String.valueOf(id) });
			while (cursor.moveToNext()) {
				City city = new City();
				city.cityID = cursor.getString(cursor.getColumnIndexOrThrow("CityId"));
				city.cityName = cursor.getString(cursor.getColumnIndexOrThrow("CityName"));
				if(cityValue!=null && cityValue.equals(city.cityName)){
					clocationID=cityList.size();
				}
				cityList.add(city);
			}
			if(address!=null && address.getCityid()!=null && !"".equals(address.getCityid())){
				for (int i = 0; i < cityList.size(); i++) {
						if(cityList.get(i).cityID.equals(address.getCityid())){
							clocationID=i;
						}
			  }
		   }
			System.out.println(cityList.size()+"=="+clocationID+"address.getCityid():"+address.getCityid());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Loads the counties whose CityId equals id into areaList, mapping CountyId and CountyName to
	 * the area id and name. It sets alocationID like the other loaders, again without resetting it
	 * first.
	 */
	private void getArea(String id) {
		System.out.println("area  "+id);
		areaList = new ArrayList<Area>();
		Cursor cursor = null;
		try {
			String query = "select * from " + COUNTY_TABLE
					+ " where CityId=? order by PYCode";
			cursor = database.rawQuery(query, new String[] { String.valueOf(id) });
			while (cursor.moveToNext()) {
				Area area = new Area();
				area.areaId = cursor.getString(cursor.getColumnIndexOrThrow("CountyId"));
				area.areaName = cursor.getString(cursor.getColumnIndexOrThrow("CountyName"));
				if(areaValue!=null && areaValue.equals(area.areaName)){
					alocationID=areaList.size();
				}
				areaList.add(area);
			}
			if(address!=null && address.getAreaid()!=null && !"".equals(address.getAreaid())){
				for (int i = 0; i < areaList.size(); i++) {
						if(areaList.get(i).areaId.equals(address.getAreaid())){
							alocationID=i;
						}
			  }
		   }
			System.out.println(areaList.size()+"=="+alocationID+"address.getAreaid():"+address.getAreaid());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}	
	//查询初始划的数据
	private void initSelCity() {
		// 查询省
		if(privinceList!=null && privinceList.size()>plocationID){
			// Builds the cascade top-down. The province at plocationID decides which cities
			// getCityList loads, and that call sets clocationID, so the city block must run after
			// it. Each guard skips a level whose list is not longer than its saved position, and
			// that level's name and id then stay as they were.
			getCityList(privinceList.get(plocationID).provinceId);
			provinceValue=privinceList.get(plocationID).provincName;
			provinceId=privinceList.get(plocationID).provinceId;
		}
		// 查询市
		if(cityList!=null && cityList.size()>clocationID){
		  getArea(cityList.get(clocationID).cityID);
		  cityValue=cityList.get(clocationID).cityName;
		  cityId=cityList.get(clocationID).cityID;
		}
		// 查询区
		if (areaList != null && areaList.size()>alocationID) {
			// addressedit gets the combined text here only when all three levels resolved.
			areaValue=areaList.get(alocationID).areaName;
			areaId=areaList.get(alocationID).areaId;
			addressedit.setText(provinceValue+cityValue+areaValue);
		}
		// Labels are built after all three lists are loaded, so each array matches the list its
		// wheel positions index.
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
			provinceView
			.addChangingListener(new OnWheelChangedListener() {

				public void onChanged(WheelView wheel, int oldValue,
						int newValue) {
					// A province change reloads the cities and resets the city and area to entry
					// 0. If the new province has no cities, cityList is empty while the city and
					// area wheels, cArray and aArray keep their old values, and the stored city and
					// area ids are cleared.
					getCityList(privinceList.get(newValue).provinceId);
					// Later listeners and download read these values as the current choice.
					provinceValue=privinceList.get(newValue).provincName;
					provinceId=privinceList.get(newValue).provinceId;
					if (cityList.size() > 0) {
						getArea(cityList.get(0).cityID);
						initCityData();
						initAreaData();
						CityView.setAdapter(new ArrayWheelAdapter<String>(
								cArray));
						AreaView.setAdapter(new ArrayWheelAdapter<String>(
								aArray));
						CityView.setCurrentItem(0);
						cityValue=cityList.get(0).cityName;
						cityId=cityList.get(0).cityID;
						AreaView.setCurrentItem(0);
						if (areaList.size() > 0) {
							areaValue=areaList.get(0).areaName;
							areaId=areaList.get(0).areaId;
						}else{
							areaValue=null;
							areaId=null;
						}
						// With province "P" and first city "C" this shows "PC". If the city has a
						// first area "A", the next call replaces it with "PCA".
						addressedit.setText(provinceValue+cityList.get(0).cityName);
						if (areaList.size() > 0) {
							addressedit.setText(provinceValue+cityList.get(0).cityName+areaList.get(0).areaName);
						}
					}else{
						cityId=null;
						areaId=null;
					}
				}
			});

			// City listener: a new position loads that city's areas and resets the area wheel to
			// 0. It stores the first area's name and id, or null when the city has none.
			CityView.setCurrentItem(clocationID);
			CityView
					.addChangingListener(new OnWheelChangedListener() {

						public void onChanged(WheelView wheel, int oldValue,
								int newValue) {
							// Positions at or past the end of cityList are ignored. cityList can
							// be shorter than cArray after a province without cities.
							if (cityList.size() > newValue) {
								getArea(cityList.get(newValue).cityID);
								 cityValue=cityList.get(newValue).cityName;
								 cityId=cityList.get(newValue).cityID;
								initAreaData();
								AreaView.setAdapter(new ArrayWheelAdapter<String>(
										aArray));
								AreaView.setCurrentItem(0);
								if (areaList.size() > 0) {
									areaValue=areaList.get(0).areaName;
									areaId=areaList.get(0).areaId;
								}else{
									areaValue=null;
									areaId=null;
									addressedit.setText(provinceValue+cityValue);
								}
								if (areaList.size() > 0) {
									addressedit.setText(provinceValue+cityValue+areaList.get(0).areaName);
								}
							}

						}
					});

			// The area listener reads areaList at the wheel's position, so areaList must hold the
			// entries whose labels the area wheel shows.
			AreaView.setCurrentItem(alocationID);
			AreaView
			.addChangingListener(new OnWheelChangedListener() {

				public void onChanged(WheelView wheel, int oldValue,
						int newValue) {
					
						areaValue=areaList.get(newValue).areaName;
						areaId=areaList.get(newValue).areaId;
						addressedit.setText(provinceValue+cityValue+areaValue);
						Log.v("ceshi", (plocationID+clocationID+alocationID)+"");
					
				}
			});
}
	/**
	 * One row of province_table; getProvinceList fills both fields.
	 */
	class Province {
		public String provinceId;
		public String provincName;
	}

	/**
	 * One row of city_table; getCityList fills cityID and cityName.
	 */
	class City {
		public String cityName;
		public String father;
		public String isShow;
		public String cityID;
	}

	/**
	 * One row of county_table; getArea fills areaId and areaName.
	 */
	class Area {
		public String father;
		public String areaId;
		public String areaName;
		public String postCode;
		public String isShow;
	}
	
	// 验证邮箱地址
	public static boolean isEmail(String strEmail) {
		String strPattern = "^[a-zA-Z0-9]([\\w\\.-]*[a-zA-Z0-9])?@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$";
		// The pattern is compiled anew on every call.
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(strEmail);
		return m.matches();
	}
	
	/**
	 * Created with the activity, so messages sent from the pool threads are handled on the main
	 * thread.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			// Messages 1 and 2 come from the resize listener and are handled whatever dialogState
			// is.
			if(msg.what==1){
				bottomLayout.setVisibility(View.GONE);
			}else if(msg.what==2){
				bottomLayout.setVisibility(View.VISIBLE);
			}
			// Messages SUCCEED, FAILURE, ERROR and UPDATE all close waitDialog. It is also dismissed
			// unconditionally below, so every message in this mode closes it, including 1, 2 and
			// 11.
			if (dialogState) {
				// Message 11 is sent once the province list has been read. The wheels are built
				// only when dialogState is true.
				if (msg.what == 11) {
					initSelCity();
				}else if(msg.what==SUCCEED){
					init();
					if (waitDialog != null) {
						waitDialog.dismiss();
					}
				}else if(msg.what==FAILURE){
					alertDialog(false);
					if (waitDialog != null) {
						waitDialog.dismiss();
					}
					
				}else if(msg.what==UPDATE){
					alertDialog(false);
					if (waitDialog != null) {
						waitDialog.dismiss();
					}
				}else if(msg.what==ERROR){
					alertDialog(false);
					if (waitDialog != null) {
						waitDialog.dismiss();
					}
				}
				 if (waitDialog != null) {
				waitDialog.dismiss();
			}
			}
		}

	};

}
