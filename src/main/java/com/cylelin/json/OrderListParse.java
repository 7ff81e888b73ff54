/*
 * Parses one page of an order-list response and merges it into mOrderListBean. On status 200 it
 * reads the paging counters and the order array under data → orderList. Each Order is built with a
 * formatted total and a list of item names. Page 1 starts a new bean; a later page updates the
 * counters and appends its orders to the existing list, so pages are parsed in order from 1 on the
 * same instance.
 */
package com.cylelin.json;

import com.cylelin.bean.OrderListBean;
import com.cylelin.bean.OrderListBean.Order;
import com.cylelin.tools.CXJsonNode;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderListParse extends BaseParse {

	public OrderListBean mOrderListBean;
	private DecimalFormat format;

	@Override
	public void parseJson(String json) throws JSONException {
		System.out.println("OrderList Json  ==  " + json);
		if (format == null) {
			format = new DecimalFormat("#0.00");
		}

		CXJsonNode mCxJsonNode = new CXJsonNode(new JSONObject(json));
		isSuccessful = mCxJsonNode.GetBool("isSuccessful");

		statusCode = mCxJsonNode.GetNumber("statusCode");
		description = mCxJsonNode.GetValue("description");
		userId = mCxJsonNode.GetValue("userId");

		if (statusCode == 200) {
			mCxJsonNode = mCxJsonNode.GetSubNode("data").GetSubNode("orderList");
			// 分页分件总页数
			int page_count = mCxJsonNode.GetNumber("page_count");
			// 当前页数
			int current_page = mCxJsonNode.GetNumber("current_page");
			// 分页记录数
			int record_count = mCxJsonNode.GetNumber("record_count");
			// 每页记录数
			int pagesize = mCxJsonNode.GetNumber("pagesize");

			// ---------Order-----------------------------------//

			ArrayList<Order> orderList = new ArrayList<OrderListBean.Order>();
			CXJsonNode orderNodes = mCxJsonNode.getArray("order");
			for (int i = 0; i < orderNodes.GetArrayLength(); i++) {
				CXJsonNode orderNode = orderNodes.GetSubNode(i);
				Order order = new Order();
				// 订单编号
				order.orderid = orderNode.GetValue("orderid");
				// 收货人
				order.consignee = orderNode.GetValue("consignee");
				// 日期
				order.time = orderNode.GetValue("time");
				// 订单价格
				order.totalprice = "￥"
						+ format.format(orderNode.GetDouble("totalprice"));
				// 状态
				order.status = orderNode.GetValue("status");

				// 名称
				CXJsonNode nameCxJsonNode;
				// name is an array of plain strings, read by index rather than as sub-objects.
				nameCxJsonNode = orderNode.getArray("name");
				ArrayList<String> nameList = new ArrayList<String>();
				for (int j = 0; j < nameCxJsonNode.GetArrayLength(); j++) {
					String name = nameCxJsonNode.GetValue(j);
					nameList.add(name);
				}
				order.nameList = nameList;
				orderList.add(order);
			}

			// For example, parsing page 1 with 10 orders and then page 2 with 10 gives one bean
			// with 20 orders and current_page 2.
			if (current_page == 1) {
				mOrderListBean = new OrderListBean();
				mOrderListBean.page_count = page_count;
				mOrderListBean.current_page = current_page;
				mOrderListBean.record_count = record_count;
				mOrderListBean.pagesize = pagesize;
				mOrderListBean.orderList = orderList;
			} else {
				// This branch uses the bean created by an earlier page-1 call on this instance.
				mOrderListBean.page_count = page_count;
				mOrderListBean.current_page = current_page;
				mOrderListBean.record_count = record_count;
				mOrderListBean.pagesize = pagesize;
				mOrderListBean.orderList.addAll(orderList);
			}
		}
	}

}
