/*
 * Keeps client, device and channel parameters in a SharedPreferences file and builds the request
 * maps for the session-id and order calls. saveClientParams has to run first: it writes the
 * identifiers, the device data and the three server URLs that the getters and the two prepare
 * methods read back. The two prepare methods share the serverTime field, because the order variant
 * signs with the time that the session variant has just fetched.
 */
package com.britenix.order.statics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.britenix.order.tools.Tools;

import java.util.HashMap;

public class ClientInfoBean {
	private static ClientInfoBean instance = null;
	private static Context context;

	private ClientInfoBean() {

	}

	/**
	 * Each call replaces the shared static Context, even when the instance already exists.
	 */
	public static ClientInfoBean getInstance(Context context) {
		ClientInfoBean.context = context;
		if (instance == null) {
			instance = new ClientInfoBean();
		}

		return instance;
	}

	/**
	 * 产品编号
	 */
	private String productcode;
	/**
	 * 手机UDID
	 */
	private String udid;
	/**
	 * 渠道id
	 */
	private String sourceid;
	private String sourcesubid;

	/**
	 * 操作系统名称 ipad iphone android
	 */
	private String osname;

	/**
	 * 应用版本号
	 */
	private String appversion;

	/**
	 * Set by prepareParamsForSessionId(boolean) and read again by the order overload when it
	 * computes the sign.
	 */
	private String serverTime;

	private static final String FILENAME = "infofile";

	/**
	 * 获取发送信息的URL
	 * 
	 * @return
	 */
	public String getOrderUrl() {
		SharedPreferences spf = context.getSharedPreferences(FILENAME,
				Context.MODE_APPEND);
		return spf.getString("orderUrl", "");
	}

	/**
	 * If the in-memory value is null or empty, the stored value is returned without being cached,
	 * so later calls read the preferences again.
	 */
	public String getProductcode() {
		if (productcode == null || "".equals(productcode)) {
			SharedPreferences spf = context.getSharedPreferences(FILENAME,
					Context.MODE_APPEND);
			return spf.getString("productcode", "");
		}

		return productcode;
	}

	public String getAppversion() {
		if (appversion == null || "".equals(appversion)) {
			SharedPreferences spf = context.getSharedPreferences(FILENAME,
					Context.MODE_APPEND);
			return spf.getString("appversion", "");
		}

		return appversion;
	}

	/**
	 * 获取sessionid的URL
	 * 
	 * @return
	 */
	public String getClientInfoUrl() {
		SharedPreferences spf = context.getSharedPreferences(FILENAME,
				Context.MODE_APPEND);
		return spf.getString("clientInfoUrl", "");
	}

	/**
	 * 获取时间的URL
	 * 
	 * @return
	 */
	public String getTimeUrl() {
		SharedPreferences spf = context.getSharedPreferences(FILENAME,
				Context.MODE_APPEND);
		return spf.getString("timeUrl", "");
	}

	/**
	 * 
	 * @param code
	 *            产品编号
	 * @param osname
	 *            操作系统名称
	 * @param sourceid
	 *            渠道id
	 * @param sourcesubid1
	 *            渠道子id
	 * @param appversion1
	 *            应用版本号
	 * @param orderUrl
	 *            发送订单的URL
	 * @param clientInfoUrl
	 *            获取SessionId的URL
	 * @param serverTimeUrl
	 *            获取serverTime的URL
	 */
	public void saveClientParams(String code, String osname, String sourceid,
			String sourcesubid1, String appversion1, String version,
			String orderUrl, String clientInfoUrl, String serverTimeUrl,
			String username) {
		// Both the telephony serial and the MAC address are read up front, but only one of them
		// becomes udid, chosen by osname.
		String uid = Tools.readTelephoneSerialNum(context);
		String mac = Tools.getLocalMacAddress(context);
		productcode = code;
		this.appversion = appversion1;

		SharedPreferences spf = context.getSharedPreferences(FILENAME,
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = spf.edit();
		editor.putString("productcode", code);
		// An exact, case-sensitive match is needed here, whereas the sign branch below ignores
		// case.
		if ("android".equals(osname)) {
			editor.putString("udid", uid);
		} else {
			editor.putString("udid", mac);
		}
		editor.putString("macid", mac);
		editor.putString("osname", osname);
		editor.putString("osversion", Build.VERSION.RELEASE);
		editor.putString("appversion", appversion1);
		editor.putString("username", username);
		editor.putString("devicename", Build.MODEL);
		editor.putString("sourceid", sourceid);
		editor.putString("sourcesubid", sourcesubid1);
		// Network type and carrier are captured at save time, so they reflect the connection at
		// that moment, not at request time.
		editor.putString("wantype", Tools.getAccessNetworkType(context));
		editor.putString("carrier", Tools.getCarrier(context));
		editor.putString("ver", version);
		editor.putString("orderUrl", orderUrl);
		editor.putString("clientInfoUrl", clientInfoUrl);
		editor.putString("timeUrl", serverTimeUrl);
		// Written synchronously with commit, so the values are on disk before the prepare methods
		// read them.
		editor.commit();
	}

	/**
	 * 获取sessionId的请求数据
	 * 
	 * @return
	 */
	public HashMap<String, String> prepareParamsForSessionId(boolean isForOrder) {
		HashMap<String, String> params = new HashMap<String, String>();
		// The time is fetched before any field is built so that the same value appears both in the
		// time parameter and inside the sign.
		serverTime = OrderStatisticsYekLibrary.getInstance().getServerTime(
				context);
		SharedPreferences spf = context.getSharedPreferences(FILENAME,
				Context.MODE_APPEND);

		// The fields are reloaded from preferences on every call, which replaces any values set in
		// memory by saveClientParams.
		osname = spf.getString("osname", "");
		productcode = spf.getString("productcode", "");
		udid = spf.getString("udid", "");
		sourceid = spf.getString("sourceid", "");
		sourcesubid = spf.getString("sourcesubid", "");
		params.put("productcode", productcode);
		params.put("udid", spf.getString("udid", ""));
		params.put("macid", spf.getString("macid", ""));
		params.put("osname", osname);
		params.put("osversion", spf.getString("osversion", ""));
		params.put("appversion", spf.getString("appversion", ""));
		params.put("username", spf.getString("username", ""));
		params.put("devicename", spf.getString("devicename", ""));
		params.put("sourceid", sourceid);
		params.put("sourcesubid", sourcesubid);
		params.put("wantype", spf.getString("wantype", ""));
		params.put("carrier", spf.getString("carrier", ""));
		params.put("ver", spf.getString("ver", ""));
		params.put("time", serverTime);
		// The session request is signed over productcode, udid, osname, sourceid, sourcesubid and
		// time, joined without separators. For example, "p1"+"u1"+"android"+"s"+"ss"+"100" is
		// hashed as "p1u1androidsss100".
		if (!isForOrder) {
			if ("android".equalsIgnoreCase(osname)) {
				params.put("sign", Tools.md5(productcode + udid + osname
						+ sourceid + sourcesubid + serverTime));
			} else {
				params.put("sign", Tools.md5(productcode + udid + osname
						+ sourceid + sourcesubid + serverTime));
			}
		}

		return params;
	}

	/**
	 * 发送订单信息的请求数据
	 * 
	 * @param sessionId
	 * @param orderid
	 * @return
	 */
	public HashMap<String, String> prepareParamsForSessionId(String sessionId,
			String orderid) {

		// Passing true leaves out the session sign, so the order-specific sign below is the only
		// one put into the map.
		HashMap<String, String> params = prepareParamsForSessionId(true);

		// If sessionId or orderid is null, the map is returned with no sign entry.
		if (sessionId != null && orderid != null) {
			params.put("sign", Tools.md5(sessionId + orderid + serverTime));
		}
		return params;
	}

}
