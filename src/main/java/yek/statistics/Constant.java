/*
 * Holds the statistics server's endpoint URLs, each built by appending a path to one shared host,
 * and the short ids that tag each event category.
 */
package yek.statistics;

/**
 * 统计服务器地址及事件分类Id
 */
public class Constant {

	private static final String HOST="http://127.0.0.1:18080/yek/";

	/** 服务器时间（秒） */
	public static String Time_CGI=HOST+"time";
	/** 注册，获取userSign */
	public static String Reg_CGI=HOST+"reg";
	/** 上传事件文件 */
	public static String Log_CGI=HOST+"log";
	/**
	 * These four fields are not final, so code can point them elsewhere at run time; the _TEST
	 * constants keep the same paths fixed.
	 */
	public static String Test_CGI=HOST+"test";

	public static final String Time_CGI_TEST=HOST+"time";
	public static final String Reg_CGI_TEST=HOST+"reg";
	public static final String Log_CGI_TEST=HOST+"log";
	public static final String Test_CGI_TEST=HOST+"test";

	public static final short APPStartEventId=1;
	public static final short AppExitEventId=2;
	public static final short AppStateChangeEventId=3;
	public static final short UserActionEventId=4;
	public static final short ExtendEventId=5;
	public static final short ActivityFlipEventId=6;
}
