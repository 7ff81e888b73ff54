/*
 * Feeds hand-built replies to the JSON parsers and checks the beans they fill. The cases are
 * failed replies, missing optional nodes, paging, reuse of one parser and how gifts attach to
 * products. reply builds the envelope that every reply shares: isSuccessful is true only for
 * status 200, a data node is added only when one is given, and single quotes are swapped for
 * double ones so the JSON can be written inline. DELIVER and ITEMS are fragments shared by the
 * checkout replies.
 */
package com.cylelin.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.cylelin.bean.ProductDealCentre;
import com.cylelin.bean.ShopCarBean;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

/** The reply parsers on the reply shapes of the API (single quotes stand for double ones). */
public class ParseTest {

	private static String reply(int status, String data) {
		// For example, reply(400, null) gives
		// {"isSuccessful":false,"statusCode":400,"description":"说明","userId":"7"}.
		return ("{'isSuccessful':" + (status == 200) + ",'statusCode':" + status
				+ ",'description':'说明','userId':'7'" + (data == null ? "" : ",'data':" + data) + "}")
				.replace('\'', '"');
	}

	/**
	 * Delivery times and pickup points for the checkout replies. The trailing comma lets the next
	 * fragment follow.
	 */
	private static final String DELIVER = "'deliver':{'delivertime':[{'type':0,'name':'工作日','id':'1'},"
			+ "{'type':1,'name':'均可','id':'2'}],'fetch':[{'type':0,'name':'朝阳自提点','id':'5'}]},";
	/**
	 * One product, 1001, and two gifts. Gift 2001 points at 1001 through itemmaincode, while 2002
	 * points at 9999, which no product has. Counts and prices come both as numbers and as strings.
	 */
	private static final String ITEMS = "'itemlist':[{'itemtype':'1','itemcode':'1001','itemmaincode':'1001',"
			+ "'name':'手机','imgurl':'http://x/a.png','price':'999.50','count':2,'totalprice':'1999.00','status':'有货'},"
			+ "{'itemtype':'6','itemcode':'2001','itemmaincode':'1001','name':'贴膜','count':'1'},"
			+ "{'itemtype':'6','itemcode':'2002','itemmaincode':'9999','name':'孤儿赠品','count':'1'}]";

	@Test
	public void failedReplyLeavesBeanUnsetButKeepsStatus() throws Exception {
		RegisterParse login = new RegisterParse();
		login.parseJson(reply(400, null));
		// A failed status leaves the bean null, while the status and the description are still
		// read.
		assertNull(login.mRegisterBean);
		assertEquals(400, login.getStatusCode());
		assertFalse(login.isSuccessful());
		assertEquals("说明", login.getDescription());

		OrderDetailParse detail = new OrderDetailParse();
		detail.parseJson(reply(404, "{}"));
		assertNull(detail.mOrderDetailBean);

		ProductListParse list = new ProductListParse();
		list.parseJson(reply(500, null));
		// The product group exists even after a failure, and only its list stays null. Its
		// description is null too, unlike the register parser's.
		assertNull(list.productGroup.getProductList());
		assertNull(list.getDescription());

		PreSubmitParse pre = new PreSubmitParse();
		pre.parseJson(reply(400, null));
		assertEquals(400, pre.getStatusCode());
	}

	@Test
	public void optionalNodesMayBeMissing() throws Exception {
		AddAddressParse add = new AddAddressParse();
		add.parseJson(reply(200, null));
		// With no data node the id stays null, while the envelope's userId is still read.
		assertNull(add.addressid);
		assertEquals("7", add.getUserId());
		// The numeric ID 12 is kept as the string "12".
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

	/** Later pages are appended; page 1 starts the list again. */
	@Test
	public void orderListStartsAgainOnPage1() throws Exception {
		// page_count is 2 with one order per page. %d is the current page and %s is the order id.
		String page = "{'orderList':{'page_count':2,'current_page':%d,'record_count':2,'pagesize':1,"
				+ "'order':[{'orderid':'%s','consignee':'张三','time':'2012-05-01','totalprice':'1989',"
				+ "'status':'0','name':['商品A','商品B']}]}}";
		OrderListParse p = new OrderListParse();
		p.parseJson(reply(200, String.format(page, 1, "A1")));
		p.parseJson(reply(200, String.format(page, 2, "A2")));
		// Page 2 appended to page 1 gives 2 orders, and page 1 read again replaces them.
		assertEquals(2, p.mOrderListBean.orderList.size());
		p.parseJson(reply(200, String.format(page, 1, "B1")));
		assertEquals(1, p.mOrderListBean.orderList.size());
		assertEquals("B1", p.mOrderListBean.orderList.get(0).orderid);
	}

	/** A parser used again reads the new reply, not the old one's status or data. */
	@Test
	public void aReusedParserTakesTheNextReply() throws Exception {
		ShopCarParse cart = new ShopCarParse();
		cart.parseJson(reply(200, "{'weight':'1','amount':1,'itemlist':[]}"));
		cart.parseJson(reply(400, null));
		// The failed second reply's status replaces the 200 of the first.
		assertFalse(cart.getStatusCode() == 200);

		SingleInfoParse info = new SingleInfoParse();
		info.parseJson(reply(200, "{'name':'张三'}"));
		info.parseJson(reply(200, "{'name':'李四'}"));
		assertEquals("李四", info.mSingleInfoBean.name);
	}

	/** The checkout preview, payment modes included, goes into an intent extra as a Serializable. */
	@Test
	public void theCheckoutPreviewSerializes() throws Exception {
		PreSubmitParse pre = new PreSubmitParse();
		pre.parseJson(reply(200, "{'amount':'0.00'," + DELIVER
				+ "'paymodecode':[{'paymodecode':1,'paymodename':'货到付款'}],'itemlist':[],'promotions':[]}"));
		// Throws NotSerializableException if any field it reaches, the payment modes among them,
		// is not serializable.
		new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(pre.preSubmitbean);
	}

	/** A gift whose main code matches no product in the list is dropped. */
	@Test
	public void aGiftWithNoProductIsDropped() throws Exception {
		AddressValidateParse av = new AddressValidateParse();
		av.parseJson(reply(200, "{'amount':'1989.00','preamount':'20.00','backmoney':'0.00','freight':'20.00',"
				+ DELIVER + ITEMS + "}"));
		// Gifts are grouped under the product whose itemcode matches their itemmaincode. So there
		// is one line, and 2002 is dropped.
		assertEquals(1, av.productDealCentreList.size());
		ProductDealCentre line = av.productDealCentreList.get(0);
		assertEquals(1, line.getGiftList().size());
		assertEquals("贴膜", line.getGiftList().get(0).getName());
	}

	/** In the cart, a type 7 line is a gift of its product, and a type 3 line is neither product nor gift. */
	@Test
	public void cartGiftTypes7And3() throws Exception {
		ShopCarParse p = new ShopCarParse();
		p.parseJson(reply(200, "{'weight':'1.25','preamount':20,'backmoney':0,'amount':'1979','itemcount':2,'itemlist':["
				+ "{'itemtype':'1','itemcode':'1001','itemmaincode':'1001','name':'手机','price':999.5,'count':2,'totalprice':1999},"
				+ "{'itemtype':'7','itemcode':'2001','itemmaincode':'1001','name':'贴膜','price':0,'count':1,'totalprice':0},"
				+ "{'itemtype':'3','itemcode':'3001','itemmaincode':'1001','name':'其他','count':1}]}"));
		ShopCarBean b = p.mShopCarBean;
		// Only the type 1 line becomes a cart item. The type 7 line joins it as a gift, and the
		// type 3 line appears nowhere.
		assertEquals(1, b.shopCarItems.size());
		assertEquals(1, b.shopCarItems.get(0).giftCarItems.size());
		assertEquals("贴膜", b.shopCarItems.get(0).giftCarItems.get(0).name);
	}
}
