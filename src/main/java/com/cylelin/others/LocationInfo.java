/*
 * Finds the device's locality name for an Activity that implements LocationCallBack.
 * searchWayForLocation registers for network-provider updates. Each update starts a thread that
 * queries GEO_URL with the coordinates, pulls LocalityName from the raw reply, stores it in
 * mAddress and calls back on the UI thread, after which updates are removed. myLocation is a
 * separate synchronous lookup that posts the current GSM cell to CELL_LOCATION_URL and keeps the
 * "city" value.
 */
package com.cylelin.others;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.cylelin.tools.Constant;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 位置信息
 */
public class LocationInfo {
	/**
	 * getLocation casts this to LocationCallBack without a check, so the activity must implement
	 * that interface.
	 */
	private Activity context = null;

	public LocationManager locationManager = null;

	public boolean isConSend = true;

	/**
	 * Set by the worker thread when a lookup returns an Address. While it is null,
	 * searchWayForLocation keeps requesting updates and onLocationChanged leaves the listener
	 * registered.
	 */
	private Address mAddress = null;

	/**
	 * 注册经纬度获取是否成功监听
	 * 
	 */
	public static interface LocationCallBack {
		void callBack(Address address);
	}

	/**
	 * 初始化系统定位服务
	 * 
	 * @param context
	 */
	public LocationInfo(Activity context) {
		this.context = context;
		locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * 搜索定位信息
	 * 
	 */
	public void searchWayForLocation() {

		locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if(mAddress == null){
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Requests updates with a minimum interval of 100 ms and a minimum distance of
					// 0 m. Running on the UI thread gives the call the Looper that
					// requestLocationUpdates needs.
					locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 100, 0,
								LocationInfo.this.locationManagerListener);
				}
			});
		}
	}

	public LocationListener locationManagerListener = new LocationListener() {

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onLocationChanged(Location location) {
			
			// getLocation returns before its thread finishes, so mAddress usually reflects an
			// earlier fix. Updates are therefore removed on a later fix, once an earlier lookup
			// has succeeded.
			getLocation(location);
			if (mAddress != null) {
				context.runOnUiThread(new Runnable() { // 响应监听UIthread

							@Override
							public void run() {
								locationManager.removeUpdates(locationManagerListener);
							}
						});

			}

		}
	};

	private void getLocation(final Location location) {

		new Thread() {
			@Override
			public void run() {

				super.run();

				double latitude = location.getLatitude();
				double longitude = location.getLongitude();

				System.out.println("latitude = " + latitude);
				System.out.println("longitude = " + longitude);
				
				if (new String("" + latitude).length() > 2 && new String("" + longitude).length() > 2) {
					
					// A null result means no callback is made and mAddress stays null, so the next
					// fix retries the lookup.
					mAddress = getAddressNameByXY(latitude, longitude);
					if (mAddress != null) {
						context.runOnUiThread(new Runnable() {
							public void run() {
								((LocationCallBack) context).callBack(mAddress);
							}
						});
					} 
				} 
			};
		}.start();

	}

	/**
	 * 通过经纬度，获得地址信息
	 * 
	 * @param latitude
	 * @param longitude
	 */
	private Address getAddressNameByXY(double latitude, double longitude) {

		System.out.println("进入getAddressNameByXY");
		return getaddressLocation(latitude, longitude, 1);
	}

	/**
	 * The lookups in this class fill only LocalityName; the other fields stay null.
	 */
	public static class Address {
		public String AdministrativeAreaName;

		public String CountryName;

		public String CountryNameCode;

		public String DependentLocalityName;

		public String LocalityName;

		public String ThoroughfareName;

	}

	/***
	 * 通过经纬度获取地址信息
	 * 
	 * @param latitude
	 * @param longitude
	 * @param MaxResults
	 */
	public static Address getaddressLocation(double latitude, double longitude, int MaxResults) {
		System.out.println("进入getaddressLocation");

		// Coordinates are appended in Java's default double form, e.g. q=31.2,121.5.
		String address = Constant.GEO_URL + "?q=" + latitude + "," + longitude + "&output=json&sensor=false";

		String result = "";

		Address mAddress = null;

		HttpClient client = new DefaultHttpClient();

		HttpGet get = new HttpGet(address);

		try {
			HttpResponse hrp = client.execute(get);

			HttpEntity hc = hrp.getEntity();

			BufferedReader br = new BufferedReader(new InputStreamReader(hc.getContent()));

			String buff;

			while ((buff = br.readLine()) != null) {
				result += buff;
			}

			// A network or read failure is caught below and returns null. Any non-empty body
			// yields an Address, even when LocalityName is absent and comes back null.
			if (result != null && result.length() != 0) {

				mAddress = new Address();

				mAddress.LocalityName = getLocalityName(result);

			}

		} catch (IOException e) {
			e.printStackTrace();
		}

		return mAddress;

	}

	/**
	 * 获取地址字段
	 * 
	 * @param result
	 * @return
	 */
	public static String getLocalityName(String result) {

		// Works on the raw text rather than parsed JSON: it finds the quoted key, then returns the
		// next quoted string after it.
		int start = result.indexOf("\"LocalityName\"");

		if (start == -1) {
			return null;
		} else {
			String restring;
			// start + 15 skips the 14 characters of the quoted key plus one more, normally the
			// colon. Example: for "LocalityName":"X", the next quote opens "X", and the trimmed
			// substring is X. The value must be a quoted string.
			int start1 = result.indexOf("\"", start + 15);
			int end1 = result.indexOf("\"", start1 + 1);
			restring = result.substring(start1 + 1, end1).trim();
			return restring;
		}

	}

	public static String getCityName(String result) {

		int start = result.indexOf("\"city\"");

		if (start == -1) {
			return null;
		} else {
			String restring;
			// Same scan for the quoted 6-character "city" key; start + 7 steps past the key and
			// its colon.
			int start1 = result.indexOf("\"", start + 7);
			int end1 = result.indexOf("\"", start1 + 1);
			restring = result.substring(start1 + 1, end1).trim();
			System.out.println("city  === " + restring);
			return restring;
		}

	}

	/**
	 * 通过基站信息进行定位 获取基站信息
	 * 
	 * @return
	 */
	public Address myLocation() {
		Address mAddress = null;
		String result = "";

		try {
			// The cell location is cast to GsmCellLocation. Any failure is caught below and yields
			// null, including a non-200 reply, which leaves the reader null so that reading
			// throws.
			TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			GsmCellLocation location = (GsmCellLocation) manager.getCellLocation();

			int cellId = location.getCid();
			int lac = location.getLac();
			// The operator string is split into its first three digits as the country code and the
			// next two as the network code; e.g. "12345" gives 123 and 45.
			int Mcc = Integer.valueOf(manager.getNetworkOperator().substring(0, 3)); // 返回国家码

			// 返回网络号
			int Mnc = Integer.valueOf(manager.getNetworkOperator().substring(3, 5));

			JSONObject jSonObject = new JSONObject();

			jSonObject.put("version", "1.1.0");

			jSonObject.put("host", "maps.google.com");

			jSonObject.put("request_address", true);

			if (Mcc == 460) {
				jSonObject.put("address_language", "zh_CN");
			} else {
				jSonObject.put("address_language", "en_CN");
			}

			// The request carries a single tower entry built from the current cell.
			JSONArray array = new JSONArray();
			JSONObject object = new JSONObject();

			object.put("cell_id", cellId);

			object.put("location_area_code", lac);

			object.put("mobile_country_code", Mcc);

			object.put("mobile_network_code", Mnc);

			array.put(object);

			jSonObject.put("cell_towers", array);

			DefaultHttpClient client = new DefaultHttpClient();

			HttpPost httpPost = new HttpPost(Constant.CELL_LOCATION_URL);

			StringEntity strEnTity = new StringEntity(jSonObject.toString());

			httpPost.setEntity(strEnTity);

			HttpResponse httpResponse = client.execute(httpPost);

			BufferedReader mBufferedReader = null;

			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				mBufferedReader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
			}

			StringBuffer strBuff = new StringBuffer();

			String cBuff = null;

			cBuff = mBufferedReader.readLine();

			while (cBuff != null) {
				strBuff.append(cBuff);

				cBuff = mBufferedReader.readLine();

			}

			result = strBuff.toString();

			mAddress = new Address();

			// Only the "city" value is kept; a reply without it yields an Address whose
			// LocalityName is null.
			mAddress.LocalityName = getCityName(result);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return mAddress;
	}
}
