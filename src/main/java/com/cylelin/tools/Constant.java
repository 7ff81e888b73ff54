package com.cylelin.tools;

/**
 * 全局常量与服务器地址设置
 */
public class Constant {
	/** 渠道号 */
	public static String SOURCEID = "";
	/** 屏幕密度档位 0/1/2，BaseActivity 每页写入 */
	public static String ScreanSize = "1";
	/** 接口地址 */
	public static String API_URL = "http://127.0.0.1:18080/api";
	/** 经纬度反查地址，后接 ?q=lat,lng... */
	public static String GEO_URL = "http://127.0.0.1:18080/maps/geo";
	/** 基站定位地址 */
	public static String CELL_LOCATION_URL = "http://127.0.0.1:18080/loc/json";
}
