/*
 * Static helpers read client details from Android system services and format values: the current
 * local time, a device id, the WLAN MAC, the active network type, the operator name and an MD5 hex
 * digest. None of them keeps state between calls.
 */
package com.britenix.order.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 客户端信息工具
 */
public class Tools {

	/**
	 * 当前时间，格式同服务器时间：yyyy-MM-dd HH:mm:ss
	 */
	public static String getNowTime() {
		// A new formatter is made on each call, so no SimpleDateFormat (which is not thread-safe)
		// is shared between threads; the default time zone and locale apply.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/**
	 * 设备号(IMEI)，无权限或取不到时用 ANDROID_ID
	 */
	public static String readTelephoneSerialNum(Context context) {
		// Without the phone-state permission getDeviceId throws SecurityException; that case and a
		// null id both fall through to ANDROID_ID.
		try {
			String id = ((TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			if (id != null)
				return id;
		} catch (SecurityException e) {
		}
		return Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	/**
	 * WLAN MAC 地址，取不到时为 ""
	 */
	public static String getLocalMacAddress(Context context) {
		// Any exception, such as a missing Wi-Fi service or a null connection info, gives ""
		// instead of a failure; a null MAC from the service is returned as null.
		try {
			return ((WifiManager) context.getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo()
					.getMacAddress();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 网络类型：WIFI、MOBILE 等，无网络时为 ""
	 */
	public static String getAccessNetworkType(Context context) {
		NetworkInfo info = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		return info == null ? "" : info.getTypeName();
	}

	/**
	 * 运营商名称
	 */
	public static String getCarrier(Context context) {
		return ((TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE))
				.getNetworkOperatorName();
	}

	/**
	 * UTF-8 字节的 MD5，小写十六进制
	 */
	public static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(
					s.getBytes("UTF-8"))) {
				// b & 0xff makes the byte unsigned and %02x pads it to two digits, so byte -1
				// becomes "ff" and byte 10 becomes "0a"; the 16-byte digest gives 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Failures, including a null input string, return "" rather than throwing.
			return "";
		}
	}
}
