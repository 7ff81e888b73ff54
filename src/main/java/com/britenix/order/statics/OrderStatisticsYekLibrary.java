/*
 * Reports orders to a server, and keeps any order the server does not accept in the local
 * "staticorder" SQLite table so it can be sent again. setParameter saves the client settings, gets
 * a session ID through sendClientData, then resends stored orders through getDataFromDb, which
 * hands them to sendOkOrder. sendOrderInfo first resends stored orders and makes sure a session ID
 * is stored. It then settles the order time: the given one, else the server's, else the local
 * clock. It posts the order and, on any result other than "success", writes it to the table. The
 * session ID is shared through the static userPreference under "sessionId", and the time last
 * fetched is kept in clientTime for stored orders that have none; every request goes through
 * OrderConnective.PostRequestAndParse with a handler that receives the parsed reply.
 */
package com.britenix.order.statics;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.britenix.order.db.OrderSubmitDbHelper;
import com.britenix.order.handler.OrderTimeHandler;
import com.britenix.order.handler.ServerHandler;
import com.britenix.order.tools.OrderConnective;
import com.britenix.order.tools.Tools;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 监测数据类库
 */
public class OrderStatisticsYekLibrary {
	/**
	 * 获取会话ID等信息用到的SharedPreferences
	 */
	public final static String SESSION_INFO_FILE = "sessioninfofile";
	/**
	 * Created on first use by whichever of sendClientData, sendOrderInfo or sendOkOrder runs
	 * first, and read by all of them for the "sessionId" key.
	 */
	private static SharedPreferences userPreference;
    /**
     * 当前对象实例
     */
	private static OrderStatisticsYekLibrary instance;

	/**
	 * 用于存放 订单信息 的数据库
	 */
	private OrderSubmitDbHelper orderDbHelper;

	/**
	 * 私有构造，通过 getInstance 获取实例
	 */
	private OrderStatisticsYekLibrary() {
	}
    /**
     * 
     * @return   获取类库对象
     */
	public static OrderStatisticsYekLibrary getInstance() {
		// Created on the first call and reused afterwards, so clientTime and orderDbHelper are
		// shared by every caller of getInstance.
		if (null == instance) {
			instance = new OrderStatisticsYekLibrary();
		}
		return instance;
	}
    /**
     *  发送客户端相关参数，获取会话ID
     * @param context
     */
	public void sendClientData(Context context) {
		// Opened here as well because this method can be the first to run, for example from
		// setParameter before any order is sent.
		if (null == userPreference) {
			userPreference = context.getSharedPreferences(SESSION_INFO_FILE,
					Context.MODE_APPEND);
		}
		ClientInfoBean clientBean = ClientInfoBean.getInstance(context);
		String clientInfoUrl = clientBean.getClientInfoUrl();
		Map<String, String> clientInfoParams = clientBean
				.prepareParamsForSessionId(false);
		Map<String, String> httpHeaderData = makeHttpHeadData(clientBean);
		ServerHandler handler = new ServerHandler();
		// The call blocks until the reply has been parsed into handler, so handler.sessionid is
		// only read once it returns; callers run this on their own threads because it does network
		// I/O.
		OrderConnective.PostRequestAndParse(context, clientInfoUrl,
				clientInfoParams, httpHeaderData, handler);

		// commit writes synchronously, so the getString that follows a call to this method in
		// sendOrderInfo and sendOkOrder sees the new value.
		userPreference.edit().putString("sessionId", handler.sessionid)
				.commit();

	}
	/**
	 * Last time returned by getServerTime, or null until it has run; sendOkOrder uses it as the
	 * ordertime of stored orders that carry none.
	 */
	private String clientTime ;
	/**
	 * 从服务器获取时间，获取不到时使用本地时间
	 * @param context
	 * @return               时间
	 */
	public String getServerTime(Context context) {
		OrderTimeHandler orderTimeHandler = new OrderTimeHandler();
		ClientInfoBean clientBean = ClientInfoBean.getInstance(context);
		String timeUrl =clientBean.getTimeUrl();
		Map<String, String> httpHeaderData = makeHttpHeadData(clientBean);
		OrderConnective.PostRequestAndParse(context, timeUrl,null,httpHeaderData,orderTimeHandler);
		// A null or empty server time falls back to the local clock; for example, if the request
		// fails and leaves time null, Tools.getNowTime is used.
		if (orderTimeHandler.time==null||"".equals(orderTimeHandler.time)) {
			clientTime =Tools.getNowTime();
		}else{
			clientTime =orderTimeHandler.time;
		}
		return clientTime;
	}
	/**
	 * 
	 * @param clientBean
	 * @return 返回头文件信息
	 */
	private  HashMap<String, String> makeHttpHeadData(ClientInfoBean clientBean) {
		String productcode = clientBean.getProductcode();
		String appversion = clientBean.getAppversion();

		HashMap<String, String> httpHeadData = new HashMap<String, String>();
		// For productcode "abc", appversion "2.1" and Android release "9" the value is
		// "abc/2.1(android;9;zh_cn)", sent as a header named "user_agent".
		httpHeadData.put("user_agent", productcode + "/" + appversion
				+ "(android;" + android.os.Build.VERSION.RELEASE + ";zh_cn)");
		return httpHeadData;

	}
	/**
	 * 存储客户端相关参数，获取会话ID，并重新发送数据库中的订单信息
	 * @param context
	 * @param username    用户名
	 * @param productcode 产品代码
	 * @param osname      操作系统名称
	 * @param sourceid    应用来源
	 * @param sourcesubid 应用来源子名称
	 * @param appversion  应用版本
	 * @param ver         协议版本
	 * @param sentOrderUrl 订单服务器
	 * @param sentInfoUrl  信息服务器
	 * @param getTimeUrl  获取时间服务器
	 */
	public static void setParameter(final Context context,final String username,
			final  String productcode,final  String osname, final String sourceid,
			final  String sourcesubid,final  String appversion,final  String ver,
			final String sentOrderUrl ,final String sentInfoUrl,final String getTimeUrl) {

		// The steps run in this order on one background thread: the parameters are saved first so
		// the bean has its URLs, then a session ID is fetched, and then stored orders are resent
		// with it.
		new Thread(new Runnable() {

			@Override
			public void run() {
				ClientInfoBean.getInstance(context).saveClientParams(
						productcode, osname, sourceid, sourcesubid,
						appversion, ver,sentOrderUrl,sentInfoUrl,getTimeUrl,username);
				OrderStatisticsYekLibrary.getInstance()
						.sendClientData(context);

				OrderSubmitDbHelper dbHelper = OrderSubmitDbHelper
						.getInstance(context);
				OrderStatisticsYekLibrary.getInstance().getDataFromDb(dbHelper,context);
			}
		}).start();
	}
	/**
	 * 
	 * @param context
	 * @param order  订单类
	 * @param userName 用户名
	 * @param stime   服务器的时间 
	 */
	public void sendOrderInfo(final Context context, final DefaultOrder order,final  String userName,final String stime) {
		new Thread(new Runnable() {

			@Override
			public void run() {

				if (null == userPreference) {
					userPreference = context.getSharedPreferences(SESSION_INFO_FILE,
							Context.MODE_APPEND);
				}
				// 获取订单数据库
				orderDbHelper = OrderSubmitDbHelper.getInstance(context);
				// Stored orders are resent before this order is handled, so if this order fails
				// and is stored below, it is not part of this pass.
				getDataFromDb(orderDbHelper,context);
				
				String sessionid = userPreference.getString("sessionId", "");// 获取sessionID
				// 每次操作获取sessionId 判断会话ID是否存在，不存在再次请求
				if (sessionid == null || "".endsWith(sessionid)) {
					sendClientData(context);
					sessionid = userPreference.getString("sessionId", "");
				}
				// orderTime is local to this thread, so two orders sent at once keep their own time.
				String orderTime = stime;
				// A time passed in by the caller wins; otherwise getServerTime asks the server and
				// falls back to the local clock, and also updates clientTime.
				if (null == orderTime || "".equals(orderTime)) {
					orderTime = getServerTime(context); 
				}

				ClientInfoBean clientBean = ClientInfoBean.getInstance(context);
				Map<String, String> orderInfoParams = clientBean
						.prepareParamsForSessionId(sessionid,order.getOrderid());
				String orderUrl = clientBean.getOrderUrl();
				orderInfoParams.put("sessionid", sessionid);
				orderInfoParams.put("username", userName);
				orderInfoParams.put("fullname", order.getFullname());
				orderInfoParams.put("cellphone", order.getCellphone());
				orderInfoParams.put("province", order.getProvince());
				orderInfoParams.put("city", order.getCity());
				orderInfoParams.put("county", order.getCounty());
				orderInfoParams.put("address", order.getAddress());
				orderInfoParams.put("amount", order.getAmount());
				orderInfoParams.put("orderid", order.getOrderid());
				orderInfoParams.put("ordermessage", "订单提交成功");
				orderInfoParams.put("ordertime", orderTime);
				// 在订单上记录时间，入库后重新发送时使用
				order.setOrderTime(orderTime);
				String uploaditemdata="";
				try {
					// If the encoding fails, no "itemdata" parameter is sent and uploaditemdata
					// stays "".
					uploaditemdata=getItemdata(order);
					orderInfoParams.put("itemdata", "<list>"+ uploaditemdata + "</list>");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
			
				Map<String,String> httpHeaderData = makeHttpHeadData(clientBean);

				ServerHandler handler = new ServerHandler();
				OrderConnective.PostRequestAndParse(context, orderUrl,
						orderInfoParams,httpHeaderData, handler);
				
				// Any result other than "success" stores the order, wrapped in <list> the same way
				// as the upload, so the resend posts the same item data string.
				if (!"success".equals(handler.result)) {
					try {
						// When the first build of item data produced "", it is built once more
						// before the order is stored.
						if(uploaditemdata.equals("")||uploaditemdata==null){
							orderDbHelper.insertOrderInfo("<list>"+ getItemdata(order) + "</list>",order);
						}else{
							orderDbHelper.insertOrderInfo("<list>"+ uploaditemdata + "</list>",order);
						}
					} catch (UnsupportedEncodingException e) {
					
						e.printStackTrace();
					}// 提交失败的入库
				}
			}

		}).start();

	}
    /**
     * 检查订单数据库
     * @param orderDbHelper
     * @param context
     */
	public void getDataFromDb(OrderSubmitDbHelper orderDbHelper,final Context context) {
		SQLiteDatabase sqliteDatabase = orderDbHelper.getWritableDatabase();
		final ArrayList<DefaultOrder> sendOrderList = new ArrayList<DefaultOrder>();
		Cursor cursor = null;
		try {
			// Reads every stored row; the column order here must match the indexes 0 to 11 read
			// below.
			cursor = sqliteDatabase.query("staticorder",
					new String[] { "orderId",
							"username",
							"fullname",
							"cellphone",
							"province",
							"city",
							"county",
							"address",
							"amount",
							"ordermessage",
							"ordertime",
							"orderDetail"
							}, null,
					null, null, null, null);

			while (cursor.moveToNext()) {
				DefaultOrder order = new DefaultOrder();
				order.setOrderid(cursor.getString(0));
				order.setUsername(cursor.getString(1));
				order.setFullname(cursor.getString(2));
				order.setCellphone(cursor.getString(3));
				order.setProvince(cursor.getString(4));
				order.setCity(cursor.getString(5));
				order.setCounty(cursor.getString(6));
				order.setAddress(cursor.getString(7));
				order.setAmount(cursor.getString(8));
				order.setOrdermessage(cursor.getString(9));
				order.setOrderTime(cursor.getString(10));
				order.setOrderDetail(cursor.getString(11));
				sendOrderList.add(order);
			}

			if (cursor!=null) {
				// sendOkOrder posts on its own thread, so this method returns before the uploads
				// finish; the list is fully built first.
				sendOkOrder(orderDbHelper,context,sendOrderList);
			}

			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			// Runs in finally, so the database is closed even if the query or the row mapping
			// throws.
			sqliteDatabase.close();
		}
	}
	  /**
	   * 应答订单信息
	   */
	private void sendOkOrder(final OrderSubmitDbHelper orderDbHelper,final Context context, final ArrayList<DefaultOrder> sendOrderLists) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (null == userPreference) {
					userPreference = context.getSharedPreferences(SESSION_INFO_FILE,
							Context.MODE_APPEND);
				}
        
				String sessionid = userPreference.getString("sessionId", "");// 获取sessionID
				// 每次操作获取sessionId 判断会话ID是否存在，不存在再次请求
				if (sessionid == null || "".endsWith(sessionid)) {
					sendClientData(context);
					sessionid = userPreference.getString("sessionId", "");
				}
				ClientInfoBean clientBean = ClientInfoBean.getInstance(context);
				String orderUrl = clientBean.getOrderUrl();

				// Each stored order is posted on its own; only those the server answers with
				// "success" are deleted, and the rest stay for the next pass.
				for (DefaultOrder order : sendOrderLists) {
					Map<String, String> orderInfoParams = clientBean
							.prepareParamsForSessionId(sessionid,order.getOrderid());
					orderInfoParams.put("sessionid", sessionid);
					orderInfoParams.put("username",  order.getUsername());
					orderInfoParams.put("fullname",  order.getFullname());
					orderInfoParams.put("cellphone", order.getCellphone());
					orderInfoParams.put("province",  order.getProvince());
					orderInfoParams.put("city",  order.getCity());
					orderInfoParams.put("county",  order.getCounty());
					orderInfoParams.put("address",  order.getAddress());
					orderInfoParams.put("amount",  order.getAmount());
					orderInfoParams.put("orderid",  order.getOrderid());
					orderInfoParams.put("ordermessage", "订单提交成功");
					// A stored order without a time uses clientTime, which is null if
					// getServerTime has not run in this process.
					orderInfoParams.put("ordertime", order.getOrderTime() == null? clientTime: order.getOrderTime());
					// orderDetail was stored already wrapped in <list>, so it is sent as it is.
					orderInfoParams.put("itemdata", order.getOrderDetail());

					Map<String,String>  httpHeaderData = makeHttpHeadData(clientBean);
					
					ServerHandler handler = new ServerHandler();
					OrderConnective.PostRequestAndParse(context, orderUrl,
							orderInfoParams,httpHeaderData, handler);
					
					System.out.println(" time   result   = "+ handler.result+"   des   =  "+ handler.desc);
                    
					if ("success".equals(handler.result)) {
						orderDbHelper.delete(order.getOrderid());
					}
					
					orderDbHelper.close();//关闭数据库
				}

			}
		}).start();
	}
	/**
	 * 生成订单信息
	 * @param order
	 * @return 去除首尾空白的订单明细
	 * @throws UnsupportedEncodingException 
	 */
	public static String getItemdata(DefaultOrder order) throws UnsupportedEncodingException {
		// Trims leading and trailing whitespace from generateItemdata; an
		// UnsupportedEncodingException is passed to the caller.
		return order.generateItemdata().trim();
		
	}

}
