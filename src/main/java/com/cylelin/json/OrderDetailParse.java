/*
 * Parses an order-detail response into one OrderDetailBean. After the common status fields, on
 * status 200 it descends to data → orderdetail and reads the scalar order values. It then reads
 * the shipment trackings with their nested steps, the recipient, invoice and remark objects, and
 * the product lines. Amounts become ￥ strings with two decimals and the numeric payment status
 * becomes a label. Everything is gathered in locals and attached to a new bean at the end.
 */
package com.cylelin.json;

import com.cylelin.bean.OrderDetailBean;
import com.cylelin.bean.OrderDetailBean.OrderInvoices;
import com.cylelin.bean.OrderDetailBean.Remarks;
import com.cylelin.bean.OrderDetailBean.Showproduct;
import com.cylelin.bean.OrderDetailBean.Sotracking;
import com.cylelin.bean.OrderDetailBean.Sotracking.Step;
import com.cylelin.bean.OrderDetailBean.Userinfo;
import com.cylelin.tools.CXJsonNode;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailParse extends BaseParse {

	public OrderDetailBean mOrderDetailBean;
	private DecimalFormat format;
	/**
	 * Payment status labels indexed by the numeric status in the response: 0 unpaid, 1 paid, 2
	 * payment failed, 3 partial (deposit), 4 offline payment.
	 */
	private String[] pay = new String[] { "未支付", "已支付", "支付失败", "部分支付（定金）", "线下支付" };

	@Override
	public void parseJson(String json) throws JSONException {
		System.out.println("json == " + json);
		if (format == null) {
			format = new DecimalFormat("#0.00");
		}
		Sotracking sotracking;
		Showproduct showproduct;
		CXJsonNode mCxJsonNode = new CXJsonNode(new JSONObject(json));
		isSuccessful = mCxJsonNode.GetBool("isSuccessful");

		statusCode = mCxJsonNode.GetNumber("statusCode");
		description = mCxJsonNode.GetValue("description");
		userId = mCxJsonNode.GetValue("userId");

		if (statusCode == 200) {
			// Both levels are chained, so all later reads come from the orderdetail object, not
			// the response root.
			mCxJsonNode = mCxJsonNode.GetSubNode("data").GetSubNode("orderdetail");

			// 订单详情
			// 订单ID
			String orderid = mCxJsonNode.GetValue("orderid");
			// 支付状态：未支付,已支付,支付失败,部分支付（定金）,线下支付
			int status = mCxJsonNode.GetNumber("status");
			// 预付金额
			double preamout = mCxJsonNode.GetDouble("preamout");
			// 优惠金额
			double discount = mCxJsonNode.GetDouble("discount");
			// 运费
			double freight = mCxJsonNode.GetDouble("freight");
			// 合计
			double amount = mCxJsonNode.GetDouble("amount");
			// 支付时间
			String paytime = mCxJsonNode.GetValue("paytime");
			// 支付方式
			String paystyle = mCxJsonNode.GetValue("paystyle");
			// 配送方式
			String sendstyle = mCxJsonNode.GetValue("sendstyle");

			// ---------Sotracking-----------------------------------//
			CXJsonNode tempCxJsonNode;
			// Two scratch nodes are reused across sections: tempCxJsonNode holds the current array
			// or object, and tempCxJsonNode1 holds the current element.
			CXJsonNode tempCxJsonNode1;

			// Trackings sit one level down, under sotrackings → SoTracking, the same way product
			// lines sit under showproductlist → showproduct.
			ArrayList<Sotracking> sotrackings = new ArrayList<OrderDetailBean.Sotracking>();
			// 物流跟踪
			tempCxJsonNode = mCxJsonNode.GetSubNode("sotrackings").getArray(
					"SoTracking");
			for (int i = 0; i < tempCxJsonNode.GetArrayLength(); i++) {
				tempCxJsonNode1 = tempCxJsonNode.GetSubNode(i);
				sotracking = new Sotracking();
				// 配送方式
				sotracking.categories = tempCxJsonNode1.GetValue("categories");
				// 配送编号
				sotracking.Products = tempCxJsonNode1.GetValue("Products");

				// Step 配送状态
				ArrayList<Step> steps = new ArrayList<OrderDetailBean.Sotracking.Step>();
				// Each tracking gets its own step list, in the order the Step array gives them.
				CXJsonNode tempCxJsonNode2;
				tempCxJsonNode2 = tempCxJsonNode1.getArray("Step");
				for (int j = 0; j < tempCxJsonNode2.GetArrayLength(); j++) {
					Step step = new Step();

					// Element j is fetched once per field; both reads see the same element.
					step.createDate = tempCxJsonNode2.GetSubNode(j).GetValue("createDate");
					step.content = tempCxJsonNode2.GetSubNode(j).GetValue("content");
					steps.add(step);
				}
				sotracking.steps = steps;
				sotrackings.add(sotracking);
			}

			// 用户信息
			Userinfo userinfo = new Userinfo();
			tempCxJsonNode = mCxJsonNode.GetSubNode("userinfo");
			// 收货人姓名
			userinfo.UserName = tempCxJsonNode.GetValue("UserName");
			// 收货地址
			userinfo.Address = tempCxJsonNode.GetValue("Address");
			// 收货地址（详细地址）
			userinfo.AddressDetail = tempCxJsonNode.GetValue("AddressDetail");
			// 收货人手机号
			userinfo.Mobile = tempCxJsonNode.GetValue("Mobile");
			// 收货人邮箱
			userinfo.Email = tempCxJsonNode.GetValue("Email");
			// 收货人邮编
			userinfo.Post = tempCxJsonNode.GetValue("Post");

			// 发票信息
			OrderInvoices orderInvoices = new OrderInvoices();
			tempCxJsonNode = mCxJsonNode.GetSubNode("OrderInvoices");
			// 发票类型
			orderInvoices.InvoiceTypeId = tempCxJsonNode.GetValue("InvoiceTypeId");
			// 发票抬头类型
			orderInvoices.InvoiceHeadTypeId = tempCxJsonNode.GetValue("InvoiceHeadTypeId");
			// 发票抬头
			orderInvoices.InvoiceHead = tempCxJsonNode.GetValue("InvoiceHead");
			// 发票类型-内容类型选项
			orderInvoices.InvoiceConentId = tempCxJsonNode
					.GetValue("InvoiceConentId");

			// 备用说明
			Remarks remarks = new Remarks();
			tempCxJsonNode = mCxJsonNode.GetSubNode("remarks");
			remarks.remark = tempCxJsonNode.GetValue("remark");

			// ----------Showproduct----------------------------//

			ArrayList<Showproduct> showproducts = new ArrayList<OrderDetailBean.Showproduct>();
			// 产品明细
			tempCxJsonNode = mCxJsonNode.GetSubNode("showproductlist").getArray(
					"showproduct");
			for (int i = 0; i < tempCxJsonNode.GetArrayLength(); i++) {
				showproduct = new Showproduct();
				tempCxJsonNode1 = tempCxJsonNode.GetSubNode(i);
				// 数量
				showproduct.count = tempCxJsonNode1.GetValue("count");
				// 图片
				showproduct.img = tempCxJsonNode1.GetValue("img");
				// 产品名称
				showproduct.name = tempCxJsonNode1.GetValue("name");
				// 退款金额
				showproduct.backmoney = "￥"
						+ format.format(tempCxJsonNode1.GetDouble("backmoney"));
				// 产品价格
				showproduct.Price = "￥"
						+ format.format(tempCxJsonNode1.GetDouble("Price"));
				// 商品合计
				showproduct.sumprice = "￥"
						+ format.format(tempCxJsonNode1.GetDouble("sumprice"));

				// By now all three money fields hold strings such as "￥12.50", formatted from the
				// doubles with #0.00.
				showproducts.add(showproduct);
			}

			// The bean is created only after every section has been parsed, so the prior
			// mOrderDetailBean stays until a complete new one is ready.
			mOrderDetailBean = new OrderDetailBean();

			mOrderDetailBean.orderid = orderid;
			// The numeric status selects a label from pay, e.g. 1 gives 已支付; only 0 to 4 have
			// labels.
			mOrderDetailBean.status = pay[status];
			// Money values get the ￥ sign and two decimals, e.g. a freight of 8 becomes "￥8.00".
			mOrderDetailBean.preamout = "￥" + format.format(preamout);
			mOrderDetailBean.discount = "￥" + format.format(discount);
			mOrderDetailBean.freight ="￥" +  format.format(freight);
			mOrderDetailBean.amount = "￥" + format.format(amount);
			mOrderDetailBean.paytime = paytime;
			mOrderDetailBean.paystyle = paystyle;
			mOrderDetailBean.sendstyle = sendstyle;
			mOrderDetailBean.sotrackings = sotrackings;
			mOrderDetailBean.userinfo = userinfo;
			mOrderDetailBean.orderInvoices = orderInvoices;
			mOrderDetailBean.remarks = remarks;
			mOrderDetailBean.showproducts = showproducts;

		}
	}

}
