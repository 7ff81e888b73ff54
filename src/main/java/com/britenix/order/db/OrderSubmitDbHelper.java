/*
 * Stores submitted orders in a local SQLite table so they can later be removed by order id. A
 * single shared helper is handed out by getInstance. insertOrderInfo copies the fields of a
 * DefaultOrder plus a separate detail string into one row, and delete removes every row with a
 * given order id. Each of the two opens the writable database, does its one statement and closes
 * it again, so no connection stays open between calls.
 */
package com.britenix.order.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.britenix.order.statics.DefaultOrder;

/**
 * Column names below double as ContentValues keys in insertOrderInfo and must match the ones used
 * in onCreate.
 */
public class OrderSubmitDbHelper extends SQLiteOpenHelper {

	/** 数据库名 */
	public static final String DATABASE_NAME = "staticorder.db";

	/**
	 * 数据库当前版本
	 */
	public static final int DATABASE_VERSION = 5;

	/** 表名 */
	public static final String TABLE_NAME = "staticorder";

	public static final String ORDER_ID = "orderId";// 订单号

	public static final String USERNAME = "username";// 登陆用户名

	public static final String FULLNAME = "fullname";// 用户名

	public static final String CELLPHONE = "cellphone";// 用户电话号码

	public static final String PROVINCE = "province";// 用户默认省份

	public static final String CITY = "city";// 用户默认市

	public static final String COUNTY = "county";// 用户默认县或区

	public static final String ADDRESS = "address";// 用户默认地址

	public static final String AMOUNT = "amount";// 订单合计

	public static final String ORDERMESSAGE = "ordermessage";// 用户订单留言

	public static final String ORDER_DETAIL = "orderDetail"; // 订单中的重要信息

	public static final String ORDERTIME = "ordertime";// 订单时间

	/**
	 * Lazily created on the first getInstance call and then reused, so the Context passed on later
	 * calls is ignored.
	 */
	private static OrderSubmitDbHelper instance = null;

	/**
	 * Shared by insertOrderInfo and delete; each assigns it afresh and closes it in its finally
	 * block.
	 */
	SQLiteDatabase db = null;

	private OrderSubmitDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * The first caller's Context builds the helper; there is no synchronization around the null
	 * check.
	 */
	public static OrderSubmitDbHelper getInstance(Context context) {
		if (instance == null) {
			instance = new OrderSubmitDbHelper(context);
		}
		return instance;
	}

	/**
	 * Every column is stored as text, including amount and ordertime, so no numeric ordering or
	 * arithmetic is done in SQL.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		StringBuffer buffer = new StringBuffer();
		buffer.append("create table ").append(TABLE_NAME).append("(")
				.append(ORDER_ID).append(" text,").append(USERNAME)
				.append(" text,").append(FULLNAME).append(" text,")
				.append(CELLPHONE).append(" text,").append(PROVINCE)
				.append(" text,").append(CITY).append(" text,").append(COUNTY)
				.append(" text,").append(ADDRESS).append(" text,")
				.append(AMOUNT).append(" text,").append(ORDERMESSAGE)
				.append(" text,").append(ORDERTIME).append(" text,")
				.append(ORDER_DETAIL).append(" text").append(");");
		db.execSQL(buffer.toString());

	}

	/**
	 * Any version change drops the table and rebuilds it empty, so locally stored orders are lost
	 * on upgrade.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		db.execSQL("drop table if exists " + TABLE_NAME);
		onCreate(db);
	}

	/**
	 * Nothing is written when either argument is null. The row's detail column comes from
	 * orderDetail, not from myOrder's own orderDetail field.
	 */
	public void insertOrderInfo(String orderDetail, DefaultOrder myOrder) {

		if (orderDetail != null) {
			if (myOrder != null) {
				db = getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put(ORDER_ID, myOrder.getOrderid());
				values.put(USERNAME, myOrder.getUsername());
				values.put(FULLNAME, myOrder.getFullname());
				values.put(CELLPHONE, myOrder.getCellphone());
				values.put(PROVINCE, myOrder.getProvince());
				values.put(CITY, myOrder.getCity());
				values.put(COUNTY, myOrder.getCounty());
				values.put(ADDRESS, myOrder.getAddress());
				values.put(AMOUNT, myOrder.getAmount());
				values.put(ORDERMESSAGE, myOrder.getOrdermessage());
				values.put(ORDERTIME, myOrder.getOrderTime());
				values.put(ORDER_DETAIL, orderDetail);

				try {
					// The empty null-column hack only matters for a row with no values, which
					// cannot happen here since twelve values are always put. Insert errors are
					// printed and swallowed.
					db.insert(TABLE_NAME, "", values);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (db != null && db.isOpen())
						db.close();
				}

			}

		}
	}

	/**
	 * A null or empty order id does nothing. Since order ids are not unique in the table, every
	 * row that matches is deleted.
	 */
	public void delete(String orderid) {
		System.out.println("------删除本地数据库订单、订单号" + orderid + "--------");
		if (null != orderid && !"".equals(orderid)) {
			db = getWritableDatabase();
			String DELETE_DATA = "DELETE FROM " + TABLE_NAME + " WHERE "
					+ ORDER_ID + "=?;";
			System.out.println("deleteSQL:" + DELETE_DATA);

			try {
				// The id is bound as a parameter rather than joined into the SQL string.
				db.execSQL(DELETE_DATA, new Object[] { orderid });
			} catch (Exception e) {
				// A failed delete returns silently; the finally block still closes the database.
				return;
			} finally {
				if (db != null && db.isOpen())
					db.close();
			}

		}

	}
}
