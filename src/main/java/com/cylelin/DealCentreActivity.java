/*
 * Runs the order-confirmation screen: on start it reads the stored cart string and posts a
 * precreate request on a background executor, and the Handler then applies the parsed totals,
 * address, delivery options and products to the views through init. Choices made in child screens
 * come back through onActivityResult. A picked address is first checked by an address-validation
 * request, while delivery, pickup and coupon changes trigger another precreate. Submitting checks
 * the shown fields, posts a create request, and on success opens the result screen, clears the
 * cart and reports the order to two statistics channels. Worker threads write shared fields such
 * as address, diliver and productDealCentreList, and the main thread reads them only after the
 * matching Handler message arrives.
 */
package com.cylelin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cylelin.adapter.PreSubmitProductListAdapter;
import com.cylelin.bean.AddressBean;
import com.cylelin.bean.Deliver;
import com.cylelin.bean.DeliverTime;
import com.cylelin.bean.Fetch;
import com.cylelin.bean.PreSubmitBean;
import com.cylelin.bean.ProductDealCentre;
import com.cylelin.bean.PromotionDealCentre;
import com.cylelin.bean.ShopCarBean;
import com.cylelin.json.AddressValidateParse;
import com.cylelin.json.PreSubmitParse;
import com.cylelin.json.SubmitBean;
import com.cylelin.json.SubmitParse;
import com.cylelin.others.MyActivityManager;
import com.cylelin.tools.CXShare;
import com.cylelin.tools.EventHelp;
import com.cylelin.tools.Tools;
import com.britenix.order.statics.DefaultOrder;
import com.britenix.order.statics.DefaultOrderItem;
import com.britenix.order.statics.OrderStatisticsYekLibrary;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class DealCentreActivity extends BaseActivity{
	/**
	 * Handler message codes, used together with SUCCEED, FAILURE and ERROR; each worker sends
	 * exactly one of them per request.
	 */
	protected static final int NOPRODCUT =  111111;
	protected static final int SUBMITSUCCEED =  222222;
	protected static final int SUBMITFAILURE =  333333;
	protected static final int ADDRESSSUCCEED =  444444;
	protected static final int ADDRESSSFAILURE =  555555;
	TextView head_amount,back,submit1,submit2,addressshow,sendshow,paymethodshow,chequeshow,remarkshow,couponshow;;
	TextView amountView,backmoneyView,discountView,freightView,totalpriceView;
	
	View addresscontent,sendcontent,paymethodcontent,chequecontent,remarkcontent,couponcontent;
	
	public ShopCarBean mShopCarBean;
    PreSubmitProductListAdapter preSubmitProductListAdapter;
	String shopcarString;
	PreSubmitParse preSubmitParse;
    AddressValidateParse addressValidateParse;
	SubmitParse submitParse;
	SubmitBean submitbean;
	 ListView productlistview;
	 View dealcentrefooter;
	 private PreSubmitBean preSubmitbean;
	 /**
	  * Starts as an empty bean so getters in download and onClickClient work before the first
	  * load; init may replace it with the server's address, and downloadSendStyle replaces it with
	  * a validated pick.
	  */
	 AddressBean address = new AddressBean();
	 /** 选中待验证的收货地址，验证通过后才替换 address */
	 AddressBean pickedAddress;
	 Deliver diliver;
	 DeliverTime deliverTime;
	 Fetch fetch;
	 String delivertimename,delivertimeid;
	 String fetchname,fetchid;
	 int invoicetype = -1;
	 String invoice;//发票信息
	 String orderremark;//订单备注
	 /**
	  * Starts empty so the first precreate sends an empty promotioncode; set from the coupon
	  * screen and cleared again on a precreate failure or an address change.
	  */
	 String coupon = "";
	 private ArrayList<ProductDealCentre> productDealCentreList;//商品列表
	 ArrayList<PromotionDealCentre> PromotionDealCentreList;
	 /**
	  * While 0, init takes the address from each precreate answer; a picked address or coupon sets
	  * it to 1, after which the local address is kept. The value is also sent in the precreate
	  * data.
	  */
	 int opermode = 0;
	 String addressid,prefetchid;
	 /**
	  * Indexes returned by SendListActivity and handed back to it each time it opens; -1 until a
	  * choice has been returned.
	  */
	 int lastdelivernum = -1;
	 int lastfetchnum = -1;
	 int myposition;
	 /**
	  * Set after a pickup point is chosen and cleared by the next init, as described there.
	  */
	 boolean selectSendStyle = false;
	@Override
	protected void doSelf() {
		EventHelp.eventDirect(this, "");
		shopcarString = CXShare.getInstance(DealCentreActivity.this).getShopCarData();
		dialog();
		download();
	}
	/**
	 * Called only after SUBMITSUCCEED, so submitbean is set. It builds one pipe-separated event
	 * string in the field order of the comment below, putting a fixed label in place of an unset
	 * pickup point, delivery time, coupon or remark. The invoice text is set by then because
	 * submitting needs a non-empty invoice line.
	 */
	protected void yekDoSubimt(ArrayList<ProductDealCentre> productDealCentreList){
		if(deliverTime == null){
			delivertimename = "物流配送时间";
		}else {
			delivertimename = deliverTime.getName();
		}
		if(fetch == null){
			fetchname = "自提点";
		}else {
			fetchname = fetch.getName();
		}
		String couponname;
		if(coupon == null || "".equals(coupon)){
			couponname = "优惠卷";
		}else {
			couponname = coupon+"";
		}
		String yekOrderRemark = "";
		if(orderremark == null || "".equals(orderremark)){
			yekOrderRemark = "订单备注";
		}else {
			yekOrderRemark = orderremark+"";
		}
		// With no coupon and no remark, the tail reads like ...|<invoice>|订单备注|{...}|<amount>,
		// with the product block coming from getYekProdcutList.
		StringBuilder sb = new StringBuilder();
		/*订单编号|收货人|手机号|省|市|区|详细地址|支付方式|
		自提点|配送时间|优惠信息|发票信息|订单备注
		|商品列表
		|订单金额*/
		sb.append(submitbean.getOrdernumber()+"|");
		sb.append(address.getFullname()+"|");
		sb.append(address.getMobile()+"|");
		sb.append(address.getProvince()+"|");
		sb.append(address.getCity()+"|");
		sb.append(address.getArea()+"|");
		sb.append(address.getLocal()+"|");
		sb.append(getPaystyle()+"|");
		sb.append(fetchname+"|");
		sb.append(delivertimename+"|");
		sb.append(couponname+"|");
		sb.append(invoice+"|");
		sb.append(yekOrderRemark+"|");
		sb.append(getYekProdcutList(productDealCentreList)+"|");
		sb.append(submitbean.getAmount());
		EventHelp.eventClick(this, sb.toString(), "SubmitOrderOk");
	}
	/**
	 * Copies the order into a DefaultOrder with one DefaultOrderItem per product. Color and size
	 * are blank, and an empty mobile number is sent as "***".
	 */
	protected void yekSubmit(ArrayList<ProductDealCentre> productDealCentreList){
		List<DefaultOrderItem> orderItems = new ArrayList<DefaultOrderItem>();
		DefaultOrder myOrder = new DefaultOrder();
		myOrder.setOrderid(submitbean.getOrdernumber());
		myOrder.setAddress(address.getLocal());
		myOrder.setAmount(submitbean.getAmount());
		String cellphone;
		if(address.getMobile() ==  null || "".equals(address.getMobile())){
			cellphone = "***";
		}else {
			cellphone = address.getMobile();
		}
		myOrder.setCellphone(cellphone);
		myOrder.setCity(address.getCity());
		myOrder.setProvince(address.getProvince());
		myOrder.setCounty(address.getArea());
		myOrder.setFullname(address.getFullname());
		myOrder.setOrdermessage("订单提交成功");
		myOrder.setUsername(CXShare.getInstance(this).getUserName());
		for(int i = 0 ; i < productDealCentreList.size() ; i ++){
			DefaultOrderItem myOrderItem = new DefaultOrderItem();
			myOrderItem.setCode(productDealCentreList.get(i).getProductCode());
			myOrderItem.setColor("");
			myOrderItem.setName(productDealCentreList.get(i).getName());
			myOrderItem.setPrice(productDealCentreList.get(i).getPrice());
			myOrderItem.setQuantity(productDealCentreList.get(i).getCount());
			myOrderItem.setSize("");
			orderItems.add(myOrderItem);
		}
		myOrder.setOrderItemsList(orderItems);
		// Any exception from the statistics call is printed and dropped, so the success flow in
		// the Handler carries on.
		try {
			OrderStatisticsYekLibrary.getInstance().sendOrderInfo(this, myOrder,  CXShare.getInstance(this).getUserName(), "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Each product becomes id|name|code|price|count, where the id is looked up in CXShare by
	 * product code. Items are joined by commas and the whole is wrapped in braces, e.g. two
	 * products give {a|N1|c1|10|2,b|N2|c2|5|1}. An empty list gives {}.
	 */
	protected String getYekProdcutList(ArrayList<ProductDealCentre> productDealCentreList){
		String yekshopcar = "";
		for(int i = 0 ; i < productDealCentreList.size() ; i ++){
			String shopCarProductId = CXShare.getInstance(this).getProductFromId(productDealCentreList.get(i).getProductCode());
			if(i == 0){
				yekshopcar = shopCarProductId+"|"+productDealCentreList.get(i).getName()+"|"
						+productDealCentreList.get(i).getProductCode()+"|"+productDealCentreList.get(i).getPrice()+"|"
						+productDealCentreList.get(i).getCount();
			}else {
				yekshopcar = yekshopcar+","+shopCarProductId+"|"+productDealCentreList.get(i).getName()+"|"
						+productDealCentreList.get(i).getProductCode()+"|"+productDealCentreList.get(i).getPrice()+"|"
						+productDealCentreList.get(i).getCount();
			}
		}
		yekshopcar = "{"+yekshopcar+"}";
		Log.i("DealCentre", yekshopcar);
		return yekshopcar;
	}
	/**
	 * A single fixed payment label; the create request likewise always sends paymodecode 0.
	 */
	protected String getPaystyle(){
		return "货到付款";
	}
	// escapes user text for embedding in a JSON string value
	private static String escapeJson(String text){
		if(text == null){
			return "";
		}
		// Backslashes are doubled first so the backslashes added for quotes and line breaks are
		// not doubled again. For example, a"b becomes a\"b, and null becomes an empty string.
		return text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
	}
	/**
	 * Built as a field during construction on the main thread, so messages sent from executor
	 * threads are handled on the UI thread, where the views may be touched.
	 */
	Handler handler = new Handler(){
		@Override
		 public void handleMessage(Message msg) {
			 // When dialogState is false the message is dropped entirely, including the dialog
			 // dismissal at the end.
			 if(!dialogState){
				 return;
			 }
			if(msg.what == SUCCEED){
				init();
				if(waitDialog != null){
					waitDialog.dismiss();
				}
			} else if (msg.what == FAILURE) {
				// A failed precreate clears the coupon so the next reload sends none; alertDialog
				// shows the errorContent the worker stored before sending.
				coupon = "";
				couponshow.setText(coupon);
				alertDialog(false);
			} else if(msg.what == NOPRODCUT){
				alertDialog(false);
			} else if(msg.what == ERROR){
				alertDialog(false);
			} else if(msg.what == SUBMITSUCCEED){
				// Order of steps: the result screen gets the order number, amount and server
				// description, and the cart is cleared. Both statistics reports then read
				// productDealCentreList, and finally this activity is removed from the activity
				// manager.
				Intent intent = getDefaultIntent(true);
				extras.putString("orderid", submitbean.getOrdernumber());
				extras.putString("amount", submitbean.getAmount());
				extras.putString("description", submitParse.getDescription());
				intent.putExtras(extras);
				intent.setClass(DealCentreActivity.this, OrderSubmitOkActivity.class);
				startActivity(intent);
				CXShare.getInstance(DealCentreActivity.this).clearShopCar();
				yekDoSubimt(productDealCentreList);
				yekSubmit(productDealCentreList);
				MyActivityManager.getActivityManage().removeActivity(DealCentreActivity.this);
			} else if (msg.what == ADDRESSSUCCEED) {
				// After a new address is validated, the figures come from addressValidateParse
				// instead of preSubmitbean. sendshow is emptied, so submit stays blocked until a
				// delivery mode is chosen again for that address.
				addressshow.setText(address.getProvince()+address.getCity()+address.getArea()+address.getLocal());
				sendshow.setText("");
				// The new address is priced without a coupon, so the coupon and its discount go.
				coupon =  "";
				couponshow.setText(coupon);
				discountView.setText("￥0.00");
				if(productDealCentreList == null){
					return;
				}
				head_amount.setText("￥"+addressValidateParse.amount);
				amountView.setText("￥"+addressValidateParse.preamount);
				backmoneyView.setText("￥"+addressValidateParse.backmoney);
				freightView.setText("￥"+addressValidateParse.freight);
				totalpriceView.setText("￥"+addressValidateParse.amount);
				preSubmitProductListAdapter = new PreSubmitProductListAdapter(DealCentreActivity.this,productDealCentreList,productlistview);
				productlistview.setAdapter(preSubmitProductListAdapter);
			}else if(msg.what == ADDRESSSFAILURE){
				alertDialog(false);
			}else if(msg.what == SUBMITFAILURE){
				alertDialog(false);
			}
			if(waitDialog != null){
				waitDialog.dismiss();
			}
		}
	};
	/**
	 * Runs on the main thread after SUCCEED and applies preSubmitbean to the views; it stops early
	 * if no product list has been loaded.
	 */
	protected void init() {
		if(productDealCentreList == null){
			return;
		}
		couponshow.setText(coupon);
		PromotionDealCentreList = preSubmitbean.getPromotionDealCentreList();//优惠卷列表
		head_amount.setText("￥"+preSubmitbean.getAmount());
		// Only while opermode is 0 does the server's address replace the local one; a null address
		// becomes an empty bean so later getAddressid calls do not fail.
		if(opermode == 0){
		    address = preSubmitbean.getAddress();
			if(address != null){
				addressshow.setText(address.getProvince()+address.getCity()+address.getArea()+address.getLocal());
			}else {
				address = new AddressBean();
			}
		}
		diliver = preSubmitbean.getDeliver();
		// Set only after a pickup point is chosen. That reload shows the pickup point, drops any
		// delivery time so only one delivery mode is sent, and clears the flag. Later reloads keep
		// the shown choice; the defaults fill only an empty one.
		if(selectSendStyle){
			sendshow.setText(fetch.getName());
			deliverTime = null;
			selectSendStyle = false;
		}else if("".equals(sendshow.getText().toString()) && address.getAddressid() != null && !"".equals(address.getAddressid())){
			if(diliver.getDefaultDilivertime() != null){
				deliverTime = diliver.getDefaultDilivertime();
				sendshow.setText(deliverTime.getName());
			}else if(diliver.getDefaultFetch() != null){
				fetch = diliver.getDefaultFetch();
				sendshow.setText(fetch.getName());
			}
		}
		
		amountView.setText("￥"+preSubmitbean.getPreamount());
		backmoneyView.setText("￥"+preSubmitbean.getBackmoney());
		discountView.setText("￥"+preSubmitbean.getDiscount());
		freightView.setText("￥"+preSubmitbean.getFreight());
		totalpriceView.setText("￥"+preSubmitbean.getAmount());
		preSubmitProductListAdapter = new PreSubmitProductListAdapter(DealCentreActivity.this,productDealCentreList,productlistview);
		// The list's height is fixed explicitly to all rows plus 105dp for the footer. For
		// example, with a getHight of 588px at density 2, the height is 588+210 = 798px.
		productlistview.getLayoutParams().height = (int) (getHight(productDealCentreList)+105*dm.density);
		// The footer is added once, on the first load, before setAdapter, because older Android
		// versions reject addFooterView once an adapter is set.
		if(productlistview.getFooterViewsCount() == 0){
			productlistview.addFooterView(dealcentrefooter);
		}
		productlistview.setAdapter(preSubmitProductListAdapter);
	}
	/**
	 * Sums 126dp per product plus 42dp per gift. At density 2, two products with one and zero
	 * gifts give 84 + 504 = 588px.
	 */
	private int getHight(ArrayList<ProductDealCentre> productDealCentreList) {
		int hight = 0;
		for(int i = 0 ; i < productDealCentreList.size(); i++){
			ProductDealCentre productDealCentre = productDealCentreList.get(i);
			hight = hight + (int) (42*dm.density*productDealCentre.getGiftList().size());
		}
		return hight+(int) (126*dm.density*productDealCentreList.size());
	}
	/**
	 * Builds a JSON array with one object per cart item, with the numeric fields left unquoted.
	 * The trailing comma is cut off with substring before the brackets are added, and a null or
	 * empty item list returns an empty string rather than [].
	 */
	public static String getShopcartdata(ShopCarBean shopCarBean){
		//[{"itemtype":3,"refmainitemid":1,"itemcount":2,"itemId":110102},{"itemtype":4,"refmainitemid":1,"itemcount":3,"itemId":11020}]
		String value = "";
		if(shopCarBean.shopCarItems!=null&&shopCarBean.shopCarItems.size()>0){
			for(int i = 0; i< shopCarBean.shopCarItems.size(); i++){
				ShopCarBean.ShopCarItem shopCarItem = shopCarBean.shopCarItems.get(i);
				value += "{\"itemtype\":"+shopCarItem.itemtype+",\"refmainitemid\":"+shopCarItem.itemmaincode+",\"itemcount\":"+shopCarItem.count+",\"itemId\":"+shopCarItem.itemcode+"},";
			}
			value = "["+value.substring(0, value.length()-1)+"]";
		}
		return value;
	}
	/**
	 * Runs on the executor. An unknown address id is sent as 0 and a missing pickup point as an
	 * empty fetchid. errorContent is set before any message goes out, so every failure dialog
	 * shows the server's description.
	 */
	private void download() {
		Tools.getExecutorService().execute(new Runnable() {
			
			@Override
			public void run() {
				if(address == null || address.getAddressid() == null || "".equals(address.getAddressid())){
					addressid = "0";
				}else {
					addressid = address.getAddressid();
				}
				if(fetch == null){
					prefetchid = "";
				}else {
					prefetchid = fetch.getId();
				}
               ArrayList<BasicNameValuePair> postData = Tools.getPostData(DealCentreActivity.this);
               postData.add(new BasicNameValuePair("method","sale.precreate"));
               postData.add(new BasicNameValuePair("userid",CXShare.getInstance(DealCentreActivity.this).getUserId()));
               // The data JSON is built by concatenation: only the coupon goes through escapeJson,
               // while addressid and opermode are inserted as bare numbers.
               String data = "{\"cateid\":1,\"promotioncode\":\""+escapeJson(coupon)+"\",\"seckillid\":1,\"bookfrom\":0,\"addressid\":"+addressid+",\"opermode\":"+opermode+",\"fetchid\":\""+prefetchid+"\"}";
               postData.add(new BasicNameValuePair("data",data));
               postData.add(new BasicNameValuePair("shopcartdata",shopcarString));
               preSubmitParse = new PreSubmitParse();
               int responseValue = Tools.requestToParse(DealCentreActivity.this,null, postData, preSubmitParse,false,null);
               errorContent = preSubmitParse.getDescription();
               // A return of 1 from requestToParse is followed by the status check; status 200
               // with a non-empty product list gives SUCCEED, 200 with no products gives
               // NOPRODCUT, and any other status gives FAILURE.
               if(responseValue == 1){
            	   if(preSubmitParse.getStatusCode() == 200 ){
            		   preSubmitbean = preSubmitParse.preSubmitbean;
            		   productDealCentreList = preSubmitbean.getProductDealCentreList();
            		   if(productDealCentreList != null && productDealCentreList.size() > 0){
            			   handler.sendMessage(handler.obtainMessage(SUCCEED));
            		   }else{
            			   handler.sendMessage(handler.obtainMessage(NOPRODCUT));   
            		   }
            	   }else {
            		   handler.sendMessage(handler.obtainMessage(FAILURE));
            	   }
            	   System.out.println("address.getAddressid()  "+address.getAddressid());
               }else{
            	   handler.sendMessage(handler.obtainMessage(ERROR));
               }
			}
		});
		
	}
	/**
	 * Exceptions from the event helper are swallowed so that super.onPause, which Android
	 * requires, is always reached.
	 */
	@Override
	protected void onPause() {
		try {
			EventHelp.setPreviousActivitytId(this);
		} catch (Exception e) {
		}
		super.onPause();
	}
	@Override
	protected void initSelfView() {
		if(extras == null){
			extras = new Bundle();
		}
		back = (TextView) findViewById(R.id.back);
		submit1 = (TextView) findViewById(R.id.submit1);
		submit2 = (TextView) findViewById(R.id.submit2);
		addresscontent = findViewById(R.id.addresscontent);
		sendcontent = findViewById(R.id.sendcontent);
		paymethodcontent = findViewById(R.id.paymethodcontent);
		chequecontent = findViewById(R.id.chequecontent);
		remarkcontent = findViewById(R.id.remarkcontent);
		couponcontent = findViewById(R.id.couponcontent);
		
		back.setOnClickListener(this);
		submit1.setOnClickListener(this);
		submit2.setOnClickListener(this);
		addresscontent.setOnClickListener(this);
		sendcontent.setOnClickListener(this);
		chequecontent.setOnClickListener(this);
		remarkcontent.setOnClickListener(this);
		couponcontent.setOnClickListener(this);
		
		productlistview = (ListView) findViewById(R.id.productlistview);
		addressshow = (TextView) findViewById(R.id.addressshow);
		sendshow = (TextView) findViewById(R.id.sendshow);
		paymethodshow = (TextView) findViewById(R.id.payshow);
		chequeshow = (TextView) findViewById(R.id.chequeshow);
		remarkshow = (TextView) findViewById(R.id.remarkshow);
		couponshow = (TextView) findViewById(R.id.couponshow);
		head_amount = (TextView) findViewById(R.id.head_amount);
		dealcentrefooter = getLayoutInflater().inflate(R.layout.dealcentrefooter, null);
		amountView = (TextView) dealcentrefooter.findViewById(R.id.amount);
		backmoneyView = (TextView) dealcentrefooter.findViewById(R.id.backmoney);
		discountView = (TextView) dealcentrefooter.findViewById(R.id.discount);
		freightView = (TextView) dealcentrefooter.findViewById(R.id.freight);
		totalpriceView = (TextView) dealcentrefooter.findViewById(R.id.totalprice);
		
		ViewGroup allLayout = (ViewGroup)findViewById(R.id.allLayout);
		allLayout.requestFocus();
	}
	@Override 
	protected boolean hasNoToolBar() {
		return false;
	}
	
	@Override
	protected void loadXML() {
		setContentView(R.layout.dealcentre);
	}
	@Override
	protected void onClickClient(View v) {
		switch(v.getId()){
		   case R.id.back:finish();break;
		   case R.id.submit1:
		   case R.id.submit2:
			   if("".equals(addressshow.getText())){
				   errorContent = "请选择收货地址";
				   alertDialog(false);
				   break;
			   }
			   if("".equals(sendshow.getText())){
				   errorContent = "请选择配送方式";
				   alertDialog(false);
				   break;
			   }
			   if("".equals(chequeshow.getText())){
				   errorContent = "请选择发票信息";
				   alertDialog(false);
				   break;
			   }
			   EventHelp.eventClick(this, "", "SubmitOrder");
			   dialog();
			   submitdownload();break;
		   // The address picker gets the current address id, or an empty one, plus whether an
		   // address is already shown; it is launched with request code 111111.
		   case R.id.addresscontent: {
			   Intent intent = getDefaultIntent(true);
			   extras.putString("from", "dealcentre");
			   extras.putInt("myposition", myposition);
			   if(address == null || address.getAddressid() == null||"".equals(address.getAddressid())){
				   extras.putString("addressid","");
			   }else {
				   extras.putString("addressid",address.getAddressid());
			   }
			   if("".equals(addressshow.getText())){
				   extras.putBoolean("isShow", false);
			   }else {
				   extras.putBoolean("isShow", true);
			   }
			   intent.putExtras(extras);
			   intent.setClass(DealCentreActivity.this, AddressListActivity.class);
			   startActivityForResult(intent, 111111);
			   break;
		   }
		   // With no address shown, this case shows the error and then falls through into the
		   // payment case, which only breaks.
		   case R.id.sendcontent: 
			   if(!"".equals(addressshow.getText())){
				   Intent intent = getDefaultIntent(true);
				   extras.putSerializable("diliver", diliver);
				   extras.putInt("lastdelivernum", lastdelivernum);
				   extras.putInt("lastfetchnum", lastfetchnum);
				   intent.putExtras(extras);
				   intent.setClass(DealCentreActivity.this, SendListActivity.class);
				   startActivityForResult(intent, 111112);
				   break;
			}else {
				errorContent = "请选择收货地址";
				alertDialog(false);
			}
		   case R.id.paymethodcontent:break;
		   // The invoice, remark and coupon screens all reuse the shared extras bundle, so keys
		   // put for earlier launches go along as well.
		   case R.id.chequecontent:
			   Intent intent = getDefaultIntent(true);
			   extras.putInt("invoicetype", invoicetype);
			   extras.putString("invoice", invoice);
			   intent.putExtras(extras);
			   intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			   intent.setClass(DealCentreActivity.this, InvoiceActivity.class);
			   startActivityForResult(intent, 111113);
			   break;
		   case R.id.remarkcontent:
			   Intent intent2 = getDefaultIntent(true);
			   extras.putString("orderremark", orderremark);
			   intent2.putExtras(extras);
			   intent2.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			   intent2.setClass(DealCentreActivity.this, OrderRemarkActivity.class);
			   startActivityForResult(intent2, 111114);
			   break;
		   case R.id.couponcontent: 
			   Intent intent1 = getDefaultIntent(true);
			   extras.putString("couponcontent", coupon);
			   extras.putSerializable("PromotionDealCentres", PromotionDealCentreList);
			   intent1.putExtras(extras);
			   intent1.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			   intent1.setClass(DealCentreActivity.this, DiscountActivity.class);
			   startActivityForResult(intent1, 111115);
			   break;
		}
	}
	/**
	 * Runs on the executor. An unset delivery time or pickup point is sent as -1, and success
	 * requires the parsed responsecode to equal the string "200".
	 */
	private void submitdownload() {
		Tools.getExecutorService().execute(new Runnable() {
			
			@Override
			public void run() {

				if(deliverTime == null){
					delivertimeid = "-1";
				}else {
					delivertimeid = deliverTime.getId();
				}
				if(fetch == null){
					fetchid = "-1";
				}else {
					fetchid = fetch.getId();
				}
              ArrayList<BasicNameValuePair> postData = Tools.getPostData(DealCentreActivity.this);
              postData.add(new BasicNameValuePair("method","sale.create"));
              postData.add(new BasicNameValuePair("userid",CXShare.getInstance(DealCentreActivity.this).getUserId()));
              // The address id, delivery time id and pickup id are inserted unquoted; the invoice
              // type is fixed at 1 and only the coupon, invoice and remark texts are escaped.
              String data = "{\"cateid\":1,\"promotioncode\":\""+escapeJson(coupon)+"\",\"seckillid\":1,\"invoice\":{\"type\": 1,\"title\": \""+escapeJson(invoice)+"\"},\"bookfrom\":0,\"addressid\":"+address.getAddressid()+",\"paymodecode\":0,\"remark\": \""+escapeJson(orderremark)+"\",\"deliver\": {\"delivertime\": "+delivertimeid+", \"fetchid\":"+fetchid+" }}";
              Log.i("deal", data);
              postData.add(new BasicNameValuePair("data",data));
              postData.add(new BasicNameValuePair("shopcartdata",shopcarString));
              submitParse = new SubmitParse();
              int responseValue = Tools.requestToParse(DealCentreActivity.this,null, postData, submitParse,false,null);
              errorContent = submitParse.getDescription();
              if(responseValue == 1){
		       submitbean = submitParse.submitbean;
			   if("200".equals(submitbean.getResponsecode())){
                handler.sendEmptyMessage(SUBMITSUCCEED);
			   }else{
				handler.sendEmptyMessage(SUBMITFAILURE);  
			   }
              }else{
            	  handler.sendMessage(handler.obtainMessage(ERROR));
              }
			}
		});
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 111111 && resultCode == 222221){//返回收货地址
			pickedAddress = ((AddressBean)data.getSerializableExtra("address")); 
			myposition = data.getIntExtra("myposition", 0);
			// Setting opermode to 1 stops later reloads from overwriting the chosen address with
			// the server's one.
			opermode = 1;
			dialog();
			downloadSendStyle();
		}
		if(requestCode == 111112 && resultCode == 222222){//配送时间
			// Choosing a delivery time clears the pickup point, which can change the freight, so
			// the order is reloaded.
			deliverTime = ((DeliverTime)data.getSerializableExtra("deliverTime")); 
			lastdelivernum = data.getIntExtra("lastdelivernum", -1);
			fetch = null;
			sendshow.setText(deliverTime.getName());
			dialog();
			download();
		}
		if(requestCode == 111112 && resultCode == 222223){//自提点
			fetch = ((Fetch)data.getSerializableExtra("fetch")); 
			lastfetchnum = data.getIntExtra("lastfetchnum", -1);
			// The flag tells the init run after this reload to show the pickup point and drop the
			// delivery time.
			selectSendStyle = true;
			dialog();
			download();
		}
		if(requestCode == 111113 && resultCode == 222223){//发票
			invoice = (data.getStringExtra("invoice"));
			chequeshow.setText(invoice);
		}
		if(requestCode == 111114 && resultCode == 222224){//备注
			orderremark = (data.getStringExtra("orderremark"));
			remarkshow.setText(orderremark);
		}
		// A new coupon sets opermode to 1 and reloads the order, so the prices include it; on
		// failure the Handler clears it again.
		if(requestCode == 111115 && resultCode == 1){//优惠卷
			coupon = data.getStringExtra("couponcontent");
			opermode = 1;
			dialog();
			download();
		}
	}
	/**
	 * Validates pickedAddress against the cart on the executor. The shared address, delivery
	 * options and product list change only when the status is 200; on failure they stay as they
	 * were, and an empty server description is replaced with a fixed message.
	 */
	private void downloadSendStyle() {
		Tools.getExecutorService().execute(new Runnable() {
			
			@Override
			public void run() {
              ArrayList<BasicNameValuePair> postData = Tools.getPostData(DealCentreActivity.this);
              postData.add(new BasicNameValuePair("method","sale.addressvalidate"));
              postData.add(new BasicNameValuePair("userid",CXShare.getInstance(DealCentreActivity.this).getUserId()));
              postData.add(new BasicNameValuePair("addressid",pickedAddress.getAddressid()));
              postData.add(new BasicNameValuePair("shopcartdata",shopcarString));
              addressValidateParse = new AddressValidateParse();
              int responseValue = Tools.requestToParse(DealCentreActivity.this,null, postData, addressValidateParse,false,null);
              errorContent = addressValidateParse.getDescription();
              if(responseValue == 1){
            	  if(addressValidateParse.getStatusCode() == 200){
	                 // On success the address, the delivery options and the product list are
	                 // replaced by the new address and the server's answer for it.
	                 address = pickedAddress;
	                 diliver = addressValidateParse.deliver;
            	     productDealCentreList = addressValidateParse.productDealCentreList;
            	     handler.sendEmptyMessage(ADDRESSSUCCEED);
					}else{
						if("".equals(errorContent)){
							errorContent = "地址验证失败请重新选择";
						}
						handler.sendMessage(handler.obtainMessage(ADDRESSSFAILURE));  
					}
                  }else{
                	  handler.sendMessage(handler.obtainMessage(ERROR));
                  }
			}
		});
		
	}
	/**
	 * Redraws the product rows if an adapter already exists, then hands the parameters on to the
	 * base class.
	 */
	@Override
	public void refresh(Object... param) {
		if(preSubmitProductListAdapter != null){
			preSubmitProductListAdapter.notifyDataSetChanged();
		}
		super.refresh(param);
	}
}
