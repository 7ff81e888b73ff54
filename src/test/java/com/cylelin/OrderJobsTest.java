/*
 * The account's list screens are tested against the stub server. Before each test a new account
 * with one Guangzhou address is registered through Jobs.user and saved as the login, so every
 * screen loads that user's data. order places orders straight through the API so the lists have
 * content. The tests open screens, wait for background loads with Await, and check texts, paging,
 * tabs and the intents the screens start. Two tests point Constant.API_URL at an address where the
 * request fails, which makes one page fail to load, and then restore the URL so the next scroll
 * retries.
 */
package com.cylelin;

import static com.cylelin.Jobs.alert;
import static com.cylelin.Jobs.lastAlert;
import static com.cylelin.Jobs.call;
import static com.cylelin.Jobs.open;
import static com.cylelin.Jobs.started;
import static com.cylelin.Jobs.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cylelin.tools.CXShare;
import com.cylelin.tools.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;

import stubs.OrderStub;

/** The account's lists: OrderListActivity and OrderDetailActivity, AccountDiscountActivity and ActivateDiscountActivity, FavoriteActivity. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {
	/**
	 * The new account's user id, and the id of its only address, which every order delivers to.
	 */
	private String user, address;

	@Before
	public void start() throws Exception {
		stubs.StubServer.start();
		String[] account = Jobs.user(Jobs.GUANGZHOU);
		user = account[0];
		address = account[2];
		// Saving this id as the login is what makes the screens load this account's orders,
		// coupons and favourites.
		CXShare.getInstance(Jobs.app()).saveLogin(user, "");
	}

	/** An order of `count` electric kettles (89.00 each), with a coupon or none. */
	private void order(int count, String coupon) {
		// Both JSON strings are built by concatenation, so count, coupon and address go in
		// unescaped. call already checks that the reply parsed; this line also requires status
		// 200. The invoice title set here is what the detail screen later shows.
		assertEquals(200, call("method", "sale.create", "userid", user, "shopcartdata",
				"[{\"itemtype\":1,\"refmainitemid\":310201,\"itemcount\":" + count + ",\"itemId\":310201}]", "data",
				"{\"cateid\":1,\"promotioncode\":\"" + coupon + "\",\"seckillid\":1,\"invoice\":{\"type\": 1,\"title\": \"某公司\"},"
						+ "\"bookfrom\":0,\"addressid\":" + address + ",\"paymodecode\":0,\"remark\": \"null\","
						+ "\"deliver\": {\"delivertime\": 1, \"fetchid\":-1 }}").getStatusCode());
	}

	private static void scrollToTheEnd(ListView list) {
		// Selecting the last row is how the list reaches its end and asks for the next page; idle
		// runs the scroll callbacks this triggers.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void backOnTheOrderListShowsTheAccountPage() {
		// The account page is built first so that the intent the order list starts can be
		// delivered to it through newIntent, like a screen already open underneath.
		ActivityController<AcountInfoActivity> account = Robolectric.buildActivity(AcountInfoActivity.class, new Intent()).setup();
		OrderListActivity orders = Robolectric.buildActivity(OrderListActivity.class, new Intent()).setup().get();
		orders.findViewById(R.id.back_button).performClick();
		Intent back = started();
		assertEquals(AcountInfoActivity.class.getName(), back.getComponent().getClassName());
		account.newIntent(back);
		assertTrue(orders.isFinishing());
		assertFalse(account.get().isFinishing());
	}

	@Test
	public void ordersComeInPagesByTabAndOpenTheirDetail() throws Exception {
		// This places orders of 1 to 11 kettles. The newest order, shown first, has 11 × 89.00 =
		// 979.00.
		for (int i = 1; i <= 11; i++)
			order(i, "");
		OrderListActivity orders = Robolectric.buildActivity(OrderListActivity.class, new Intent()).setup().get();
		ListView list = orders.findViewById(R.id.orderlist);
		Await.until("the first page", () -> list.getChildCount() > 0);
		assertEquals("￥979.00 张三", text(orders, R.id.totalprice_TextView) + " " + text(orders, R.id.consignee_TextView));
		// getCount includes the loading footer, so 11 here means a first page of 10 orders plus
		// that row. Once the second page arrives, there are 11 orders and the footer is gone.
		assertEquals(11, list.getCount());
		// a page that failed to come is asked for again on the next scroll
		String api = Constant.API_URL;
		// With this URL the page request fails and the screen alerts; alert waits for that alert
		// and closes it before the URL is put back.
		Constant.API_URL = "http://127.0.0.1:1/api";
		scrollToTheEnd(list);
		alert();
		Constant.API_URL = api;
		scrollToTheEnd(list);
		Await.until("the second page", () -> list.getCount() - list.getFooterViewsCount() == 11);
		scrollToTheEnd(list);
		assertEquals(0, list.getFooterViewsCount());
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		// After scrolling back, row 0 is the newest order; the detail screen is started with its
		// OrderId, checked against the id the list shows.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent detail = started();
		assertEquals(text(orders, R.id.orderid_TextView), detail.getStringExtra("OrderId"));

		OrderDetailActivity shown = open(detail);
		Await.until("the order", () -> text(shown, R.id.amout_value).length() > 0);
		// The detail reflects the 11-kettle order: its total, zero freight, the account's address,
		// and the invoice title sent by order.
		assertEquals("￥979.00 ￥0.00 张三 广东省广州市荔湾区 天河路1号 某公司", String.join(" ", text(shown, R.id.amout_value),
				text(shown, R.id.freight_value), text(shown, R.id.username_value), text(shown, R.id.address_value),
				text(shown, R.id.addressdetil_value), text(shown, R.id.invoicehead_value)));
		assertEquals("青禾 不锈钢电水壶 1.7L 11", text(shown, R.id.productname_value) + " " + text(shown, R.id.productnum_value));
		assertEquals(View.VISIBLE, shown.findViewById(R.id.linear02).getVisibility());

		// A new account has no older orders, so that tab shows its empty text.
		orders.findViewById(R.id.agoClick).performClick();
		Await.until("the older orders", () -> orders.findViewById(R.id.nothing_textview).getVisibility() == View.VISIBLE);
	}

	@Test
	public void couponsActivatedAndUsedShowUnderTheirTabs() throws Exception {
		ActivityController<AccountDiscountActivity> controller = Robolectric.buildActivity(AccountDiscountActivity.class,
				new Intent()).setup();
		AccountDiscountActivity coupons = controller.get();
		Await.until("no coupons", () -> coupons.findViewById(R.id.nothing_textview).getVisibility() == View.VISIBLE);
		coupons.findViewById(R.id.activate_button).performClick();
		ActivateDiscountActivity activate = open(started());
		// The coupon screen is paused and stopped while the activate screen is on top, and
		// restarted afterwards, so the new coupon must arrive through that return.
		controller.pause().stop();
		TextView code = activate.findViewById(R.id.code_edittext), password = activate.findViewById(R.id.password_edittext);
		code.setText("YH120501001");
		password.setText("000000");
		activate.findViewById(R.id.activate_button).performClick();
		// lastAlert closes each alert it reads, so the loop ends only on the refusal itself. The
		// screen also clears both fields after refusing.
		Await.until("the refusal", () -> lastAlert().equals("优惠券号码或密码错误"));
		assertEquals("", code.getText().toString() + password.getText());
		code.setText("YH120501001");
		password.setText("620415");
		activate.findViewById(R.id.activate_button).performClick();
		// The right password activates the coupon, and the activate screen finishes.
		Await.until("the activation", activate::isFinishing);

		controller.restart().start().resume();
		ListView list = coupons.findViewById(R.id.discount_list);
		Await.until("the coupon", () -> list.getChildCount() == 1);
		assertEquals("满100减10元 YH120501001", text(coupons, R.id.name_textview) + " " + text(coupons, R.id.mark_textview));
		// Using the coupon on an order moves it from the unused tab to the used tab.
		order(2, "YH120501001");
		coupons.findViewById(R.id.usedClick).performClick();
		Await.until("the used coupon", () -> list.getVisibility() == View.VISIBLE);
		assertEquals("YH120501001", text(coupons, R.id.mark_textview));
		coupons.findViewById(R.id.notusedClick).performClick();
		Await.until("no unused coupon", () -> coupons.findViewById(R.id.nothing_textview).getVisibility() == View.VISIBLE);
		// A second coupon is activated through the API, and its end date in the stub's coupon data
		// is then changed so that it shows under the expired tab.
		call("method", "sale.activepromotionscode", "userid", user, "promotioncode", "YH120501002", "Promotionpassword", "378201");
		OrderStub.coupons.get("YH120501002").put("to", "2012-12-31");
		coupons.findViewById(R.id.pastClick).performClick();
		Await.until("the expired coupon", () -> list.getVisibility() == View.VISIBLE);
		assertEquals("YH120501002", text(coupons, R.id.mark_textview));
	}

	@Test
	public void favouritesComeInPagesOpenTheProductAndAreDeletedInEditMode() throws Exception {
		// Twelve products are added to the favourites. The list shows the last one added first, so
		// row 0 is product 100302.
		String[] codes = { "100101", "100102", "100103", "100104", "100105", "100106", "100107", "100201", "100202",
				"100203", "100301", "100302" };
		for (String c : codes)
			call("method", "customer.addfav", "userid", user, "productcode", c);
		FavoriteActivity favourites = Robolectric.buildActivity(FavoriteActivity.class, new Intent()).setup().get();
		ListView list = favourites.findViewById(R.id.favoriteLV);
		Await.until("the favourites", () -> list.getChildCount() > 0);
		assertEquals("知音 E1 入耳式耳机 线控带麦 ￥69.00", text(favourites, R.id.name_value) + " " + text(favourites, R.id.price_value));
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals("100302", started().getStringExtra("itemcode"));

		// Edit mode shows each row's edit button, which reveals the delete button; delete asks
		// first, and its positive button goes ahead.
		favourites.findViewById(R.id.edit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		list.getChildAt(0).findViewById(R.id.editone_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// without a network the delete says so and stops waiting
		ConnectivityManager manager = favourites.getSystemService(ConnectivityManager.class);
		ShadowConnectivityManager net = shadowOf(manager);
		NetworkInfo online = manager.getActiveNetworkInfo();
		// With no active network the delete alerts at once and hides its wait dialog. The saved
		// NetworkInfo is put back for the real delete.
		net.setActiveNetworkInfo(null);
		list.getChildAt(0).findViewById(R.id.delone_button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("您现在没有网络连接", alert());
		assertFalse(favourites.waitDialog.isShowing());
		net.setActiveNetworkInfo(online);
		list.getChildAt(0).findViewById(R.id.delone_button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Counting without the loading row, 9 is the first page less the deleted favourite.
		Await.until("the favourite deleted", () -> list.getCount() - list.getFooterViewsCount() == 9);
		assertNotEquals("知音 E1 入耳式耳机 线控带麦", text(favourites, R.id.name_value));
		// the second page, of the 11 left, still comes on scrolling
		scrollToTheEnd(list);
		// The second page brings the count to 10.
		Await.until("the second page", () -> list.getCount() - list.getFooterViewsCount() == 10);
	}

	@Test
	public void anEmptyFavouritesListHasNothingToEdit() {
		FavoriteActivity favourites = Robolectric.buildActivity(FavoriteActivity.class, new Intent()).setup().get();
		// An empty list alerts as it loads; edit then only alerts and leaves the button label as
		// it was.
		Await.until("the answer", () -> lastAlert().equals("收藏夹为空"));
		favourites.findViewById(R.id.edit).performClick();
		assertEquals("收藏夹内没有商品可供编辑", lastAlert());
		assertEquals("编辑", text(favourites, R.id.edit));
	}
}
