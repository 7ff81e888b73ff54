package com.cylelin.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.cylelin.bean.Deliver;
import com.cylelin.bean.OrderDetailBean;
import com.cylelin.bean.PreSubmitBean;
import com.cylelin.bean.ProductDealCentre;
import com.cylelin.bean.ProductDetail;
import com.cylelin.bean.ShopCarBean;

import java.util.List;

import org.junit.Test;

/** The reply parsers on the reply shapes of the API (single quotes stand for double ones). */
public class ParseTest {

	private static String reply(int status, String data) {
		return ("{'isSuccessful':" + (status == 200) + ",'statusCode':" + status
				+ ",'description':'说明','userId':'7'" + (data == null ? "" : ",'data':" + data) + "}")
				.replace('\'', '"');
	}

	private static final String DELIVER = "'deliver':{'delivertime':[{'type':0,'name':'工作日','id':'1'},"
			+ "{'type':1,'name':'均可','id':'2'}],'fetch':[{'type':0,'name':'朝阳自提点','id':'5'}]},";
	private static final String ITEMS = "'itemlist':[{'itemtype':'1','itemcode':'1001','itemmaincode':'1001',"
			+ "'name':'手机','imgurl':'http://x/a.png','price':'999.50','count':2,'totalprice':'1999.00','status':'有货'},"
			+ "{'itemtype':'6','itemcode':'2001','itemmaincode':'1001','name':'贴膜','count':'1'},"
			+ "{'itemtype':'6','itemcode':'2002','itemmaincode':'9999','name':'孤儿赠品','count':'1'}]";

	@Test
	public void failedReplyLeavesBeanUnsetButKeepsStatus() throws Exception {
		RegisterParse login = new RegisterParse();
		login.parseJson(reply(400, null));
		assertNull(login.mRegisterBean);
		assertEquals(400, login.getStatusCode());
		assertFalse(login.isSuccessful());
		assertEquals("说明", login.getDescription());

		OrderDetailParse detail = new OrderDetailParse();
		detail.parseJson(reply(404, "{}"));
		assertNull(detail.mOrderDetailBean);

		ProductListParse list = new ProductListParse();
		list.parseJson(reply(500, null));
		assertNull(list.productGroup.getProductList());
		assertNull(list.getDescription());
	}

	@Test
	public void optionalNodesMayBeMissing() throws Exception {
		AddAddressParse add = new AddAddressParse();
		add.parseJson(reply(200, null));
		assertNull(add.addressid);
		assertEquals("7", add.getUserId());
		add.parseJson(reply(200, "{'ID':12}"));
		assertEquals("12", add.addressid);

		FavoriteParse fav = new FavoriteParse();
		fav.parseJson(reply(200, "{}"));
		assertNull(fav.favorites);

		SpecialParse special = new SpecialParse();
		special.parseJson(reply(200, "{'other':[]}"));
		assertNull(special.specials);

		// no address yet: an empty bean whose values are null
		PreSubmitParse pre = new PreSubmitParse();
		pre.parseJson(reply(200, "{'amount':'0.00'," + DELIVER
				+ "'paymodecode':[],'itemlist':[],'promotions':[]}"));
		assertNull(pre.preSubmitbean.getAddress().getAddressid());
		assertNull(pre.preSubmitbean.getAddress().getLocal());
		assertNull(pre.preSubmitbean.getDiscount());
	}

	@Test
	public void productListPagesAndHotwords() throws Exception {
		ProductListParse p = new ProductListParse();
		p.parseJson(reply(200, "{'record_count':13,'page_count':2,'current_page':1,'pagesize':12,'product_list':["
				+ "{'image':'http://x/1.png','itemcode':1001,'name':'手机','price':'1999.00','sign':'2'},"
				+ "{'image':'http://x/2.png','itemcode':'1002','name':'耳机','price':99,'sign':'0'}]}"));
		assertEquals(2, p.productGroup.getPagecount());
		assertEquals(13, p.productGroup.getRecordcount());
		assertEquals(2, p.productGroup.getProductList().size());
		assertEquals("1001", p.productGroup.getProductList().get(0).getProductCode());
		assertEquals("99", p.productGroup.getProductList().get(1).getPrice());
		assertEquals("2", p.productGroup.getProductList().get(0).getSign());

		p.parseJson(reply(200, "{'record_count':0,'hotword':['手机','电视']}"));
		assertEquals(2, p.hotwords.size());
		assertEquals("电视", p.hotwords.get(1));
	}

	@Test
	public void orderListAppendsLaterPages() throws Exception {
		String page = "{'orderList':{'page_count':2,'current_page':%d,'record_count':2,'pagesize':1,"
				+ "'order':[{'orderid':'%s','consignee':'张三','time':'2012-05-01','totalprice':'1989',"
				+ "'status':'0','name':['商品A','商品B']}]}}";
		OrderListParse p = new OrderListParse();
		p.parseJson(reply(200, String.format(page, 1, "A1")));
		p.parseJson(reply(200, String.format(page, 2, "A2")));
		assertEquals(2, p.mOrderListBean.orderList.size());
		assertEquals(2, p.mOrderListBean.current_page);
		assertEquals("A2", p.mOrderListBean.orderList.get(1).orderid);
		assertEquals("￥1989.00", p.mOrderListBean.orderList.get(0).totalprice);
		assertEquals("商品B", p.mOrderListBean.orderList.get(0).nameList.get(1));
		p.parseJson(reply(200, String.format(page, 1, "B1")));
		assertEquals(1, p.mOrderListBean.orderList.size());
	}

	@Test
	public void orderDetail() throws Exception {
		OrderDetailParse p = new OrderDetailParse();
		p.parseJson(reply(200, "{'orderdetail':{'orderid':1205010001,'status':1,'preamout':20,'discount':0,"
				+ "'freight':'10','amount':1989.5,'paytime':'','paystyle':'货到付款','sendstyle':'均可',"
				+ "'sotrackings':{'SoTracking':[{'categories':'快递','Products':'包裹1',"
				+ "'Step':[{'createDate':'2012-05-01','content':'订单已提交'}]}]},"
				+ "'userinfo':{'UserName':'张三','Address':'北京','AddressDetail':'某路1号','Mobile':'138','Email':'','Post':'100000'},"
				+ "'OrderInvoices':{'InvoiceHead':'某公司'},'remarks':{'remark':''},"
				+ "'showproductlist':{'showproduct':[{'count':'2','img':'http://x/1.png','name':'手机',"
				+ "'backmoney':0,'Price':999.75,'sumprice':1999.5}]}}}"));
		OrderDetailBean b = p.mOrderDetailBean;
		assertEquals("1205010001", b.orderid);
		assertEquals("已支付", b.status);
		assertEquals("￥10.00", b.freight);
		assertEquals("￥1989.50", b.amount);
		assertEquals("订单已提交", b.sotrackings.get(0).steps.get(0).content);
		assertEquals("某路1号", b.userinfo.AddressDetail);
		assertEquals("某公司", b.orderInvoices.InvoiceHead);
		assertNull(b.orderInvoices.InvoiceTypeId);
		assertEquals("￥999.75", b.showproducts.get(0).Price);
	}

	@Test
	public void checkoutPreviewRevalidateAndSubmit() throws Exception {
		PreSubmitParse pre = new PreSubmitParse();
		pre.parseJson(reply(200, "{'address':{'addressid':11,'fullname':'张三','province':'北京','city':'北京市',"
				+ "'area':'朝阳区','local':'某路1号','mobile':'138'},'amount':'1979.00','preamount':'20.00',"
				+ "'backmoney':'0.00','discount':'0.00','freight':'10.00','itemamount':'1999.00','opermode':'0',"
				+ DELIVER + "'paymodecode':[{'paymodename':'货到付款','paymodecode':0},{'paymodename':'在线','paymodecode':'3'}],"
				+ ITEMS + ",'promotions':[{'code':'YH001','name':'满100减10','status':'0'}]}"));
		PreSubmitBean b = pre.preSubmitbean;
		assertEquals("11", b.getAddress().getAddressid());
		assertEquals("某路1号", b.getAddress().getLocal());
		assertEquals("1979.00", b.getAmount());
		assertDeliver(b.getDeliver());
		assertEquals(3, b.getPaymodeList().get(1).getPaymodecode());
		assertEquals("YH001", b.getPromotionDealCentreList().get(0).getCode());
		assertLines(b.getProductDealCentreList());

		AddressValidateParse av = new AddressValidateParse();
		av.parseJson(reply(200, "{'amount':'1989.00','preamount':'20.00','backmoney':'0.00','freight':'20.00',"
				+ DELIVER + ITEMS + "}"));
		assertEquals("20.00", av.freight);
		assertDeliver(av.deliver);
		assertLines(av.productDealCentreList);
		av.parseJson(reply(400, null));
		assertEquals(400, av.getStatusCode());
		assertEquals("20.00", av.freight);

		SubmitParse sub = new SubmitParse();
		sub.parseJson(reply(200, "{'responsecode':'200','ordernumber':1205010001,'amount':'1989.00','paymodecode':0}"));
		assertEquals("200", sub.submitbean.getResponsecode());
		assertEquals("1205010001", sub.submitbean.getOrdernumber());
		assertEquals("1989.00", sub.submitbean.getAmount());
		sub.parseJson(reply(400, "{'responsecode':'500','ordernumber':''}"));
		assertEquals("500", sub.submitbean.getResponsecode());
		assertNull(sub.submitbean.getAmount());
	}

	private static void assertDeliver(Deliver d) {
		assertEquals(2, d.getDeliverTimeList().size());
		assertEquals("2", d.getDefaultDilivertime().getId());
		assertEquals("朝阳自提点", d.getFetchList().get(0).getName());
		assertNull(d.getDefaultFetch());
	}

	/** Gifts hang under the product whose code is their main code; a gift with no product is dropped. */
	private static void assertLines(List<ProductDealCentre> lines) {
		assertEquals(1, lines.size());
		ProductDealCentre line = lines.get(0);
		assertEquals("2", line.getCount());
		assertEquals("有货", line.getInstock());
		assertEquals(1, line.getGiftList().size());
		assertEquals("贴膜", line.getGiftList().get(0).getName());
	}

	@Test
	public void shopCartNestsGiftsUnderTheirProduct() throws Exception {
		ShopCarParse p = new ShopCarParse();
		p.parseJson(reply(200, "{'weight':'1.25','preamount':20,'backmoney':0,'amount':'1979','itemcount':2,'itemlist':["
				+ "{'itemtype':'1','itemcode':'1001','itemmaincode':'1001','name':'手机','price':999.5,'count':2,'totalprice':1999},"
				+ "{'itemtype':'7','itemcode':'2001','itemmaincode':'1001','name':'贴膜','price':0,'count':1,'totalprice':0},"
				+ "{'itemtype':'3','itemcode':'3001','itemmaincode':'1001','name':'其他','count':1}]}"));
		assertEquals(200, p.getStatusCode());
		ShopCarBean b = p.mShopCarBean;
		assertEquals("1.25(kg)", b.weight);
		assertEquals("￥1979.00", b.amount);
		assertEquals(1, b.shopCarItems.size());
		assertEquals("￥999.50", b.shopCarItems.get(0).price);
		assertEquals("贴膜", b.shopCarItems.get(0).giftCarItems.get(0).name);
		assertEquals(1, b.shopCarItems.get(0).giftCarItems.size());
	}

	@Test
	public void productDetail() throws Exception {
		ProductDetailParse p = new ProductDetailParse();
		p.parseJson(reply(200, "{'current':{'cateid':'1001','name':'手机','price':1999.5,'instock':'1','point':120,"
				+ "'score':4.5,'itemcode':'1001','small_img_urls':['http://x/s1.png','http://x/s2.png'],"
				+ "'large_img_urls':['http://x/l1.png'],'gift':[{'name':'贴膜','itemcode':'2001'}],"
				+ "'sku':[{'sname':'颜色','svalue':[{'name':'黑','pid':'1001','url':'http://x/b.png','value':'1'}]}],"
				+ "'property_detail':{'productinfos':'主机','repairs':'<b>一年</b>',"
				+ "'parameters':[{'propertyname':'主体','property':[{'name':'型号','value':'X1'}]}]}}}"));
		ProductDetail d = p.productDetail;
		assertEquals(1, p.productDetails.size());
		assertEquals("1999.50", d.getPrice());
		assertEquals("120", d.getPoint());
		assertEquals(4.5, d.getScore(), 0);
		assertNull(d.getPromotion());
		assertEquals("http://x/s2.png", d.getSmallUrlList().get(1));
		assertEquals("2001", d.getGifts().get(0).getItemcode());
		assertEquals("黑", d.getSkuPropertyList().get(0).getPropertyValueList().get(0).getName());
		assertEquals("X1", d.getPropertyDetail().getParametersDetail().get(0).getProperties().get(0).getValue());
	}
}
