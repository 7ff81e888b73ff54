/*
 * Sends order data through a shared OrderStatisticsYekLibrary, which it creates on first use and
 * keeps in a static field. Any exception from the send is printed and not rethrown.
 */
package com.cylelin.tools;

import android.content.Context;

import com.britenix.order.statics.DefaultOrder;
import com.britenix.order.statics.OrderStatisticsYekLibrary;

public class OrderTools {
	public static OrderStatisticsYekLibrary orderStatisticsYekLibrary;
	public static void userInfo(Context activity, DefaultOrder order) {
		
	}

	public static void sendOrderInfo(Context activity, DefaultOrder order,
			String productcode, String ver) {
		try {
			// The check is not synchronized, and a value assigned from outside to the public field
			// takes priority.
			if(orderStatisticsYekLibrary == null){
				orderStatisticsYekLibrary = OrderStatisticsYekLibrary.getInstance();
			}
			orderStatisticsYekLibrary.sendOrderInfo(activity, order, productcode, ver);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
