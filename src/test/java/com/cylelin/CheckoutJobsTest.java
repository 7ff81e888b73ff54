/*
 * Drives the checkout screens end to end under Robolectric, against the local server started
 * before each test. Results are read from view text and from what BritenixStub recorded. Each test
 * sets its state through the shared CXShare preferences (login, cart and session) and then moves
 * between screens with the Jobs helpers. tap starts a screen from a checkout row, open builds the
 * started activity, and back returns to the checkout with the request that opened the screen. The
 * field deal is set by checkout or by the login path, and every row tap, useCoupon call and price
 * check reads it. Prices, lists and server records arrive asynchronously, so waits go through
 * Await.until.
 */
package com.cylelin;

import static com.cylelin.Jobs.back;
import static com.cylelin.Jobs.lastAlert;
import static com.cylelin.Jobs.open;
import static com.cylelin.Jobs.started;
import static com.cylelin.Jobs.text;
import static com.cylelin.Jobs.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import com.britenix.order.db.OrderSubmitDbHelper;
import com.britenix.order.statics.OrderStatisticsYekLibrary;
import com.cylelin.tools.CXShare;

import java.io.File;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.BritenixStub;

/** DealCentreActivity's jobs with the screens it opens, OrderSubmitOkActivity's, and a whole purchase. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutJobsTest {
	/**
	 * One preferences wrapper over the test application. It sets up the login and the cart before
	 * a screen opens, and it checks the cart after an order.
	 */
	private final CXShare share = CXShare.getInstance(Jobs.app());
	/**
	 * The checkout under test: tap, useCoupon and the price checks all read it, so it must be
	 * assigned before any of them runs.
	 */
	private DealCentreActivity deal;

	@Before
	public void start() throws Exception {
		// The checkout, login and statistics calls all reach this server while screens are being
		// set up, so it starts first.
		stubs.StubServer.start();
		// each test is a new install; the order statistics keep their preferences and queue in statics
		ReflectionHelpers.setStaticField(OrderStatisticsYekLibrary.class, "userPreference", null);
		ReflectionHelpers.setStaticField(OrderSubmitDbHelper.class, "instance", null);
	}

	/** The checkout of one `code` for a new user with addresses in these regions, as the cart opens it. */
	private void checkout(String code, String[]... regions) {
		// Jobs.user gives the new user's login pair; the purchase test types user[1] as the login
		// name, and the sent order must carry that same name.
		String[] user = Jobs.user(regions);
		share.saveLogin(user[0], user[1]);
		// One unit of the given product; every cart add in these tests passes "0" as the third
		// argument.
		share.addShopCar(code, 1, "0");
		// indexNum 3 is the cart tab's number (tabs count from 1 for home), matching how the cart
		// opens the checkout; setup runs create, start and resume.
		deal = Robolectric.buildActivity(DealCentreActivity.class, new Intent().putExtra("indexNum", 3)).setup().get();
		// The head amount stays empty until the preview answer fills it, so non-empty text means
		// the prices are loaded.
		Await.until("the order preview", () -> text(deal, R.id.head_amount).length() > 0);
	}

	/** Taps a row of the checkout and opens the screen it starts. */
	private Intent tap(int id) {
		// started() returns the intent this click started; callers keep it so they can hand it to
		// back as the request the result answers.
		deal.findViewById(id).performClick();
		return started();
	}

	private static void choose(int row) {
		// Delivery times and pickup points come up in the latest alert dialog's list; row is used
		// as the child index, the position and the id of the click.
		ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
		items.performItemClick(items.getChildAt(row), row, row);
	}

	/**
	 * Joins the views' texts with single spaces and trims only the ends, so an empty view in the
	 * middle leaves a double space, as the Hebei address check expects.
	 */
	private static String detail(Activity screen, int... ids) {
		StringBuilder s = new StringBuilder();
		for (int id : ids)
			s.append(text(screen, id)).append(' ');
		return s.toString().trim();
	}

	@Test
	public void aWholePurchase() throws Exception {
		// The user and its address exist on the server before the app starts; only the login name
		// is typed below.
		String[] user = Jobs.user(Jobs.GUANGZHOU);
		// A cold start first, so the order statistics session exists when the order is sent later.
		startApp();
		ProductDetailActivity product = Robolectric.buildActivity(ProductDetailActivity.class,
				new Intent().putExtra("itemcode", "100101").putExtra("from", 1)).setup().get();
		Await.until("the product", () -> text(product, R.id.stockValue).length() > 0);
		product.findViewById(R.id.addShoppingCartBtn).performClick();
		product.findViewById(R.id.shopcar).performClick();
		ShopCartActivity cart = open(started());
		// The cart total is the one unit's price, ￥1699.00, and the checkout's head amount must
		// repeat it.
		Await.until("the cart", () -> text(cart, R.id.total_value).equals("￥1699.00"));
		cart.findViewById(R.id.godealcentre_button).performClick();
		// With no saved login, going to checkout opens the login screen, and a successful login
		// then starts the checkout itself.
		LoginActivity login = open(started());
		type(login, R.id.username_edittext, user[1]);
		type(login, R.id.password_edittext, "123456");
		login.findViewById(R.id.login_submit).performClick();
		deal = open(started());
		Await.until("the order preview", () -> text(deal, R.id.head_amount).equals("￥1699.00"));
		// The invoice title is required before the order can go out, as the validation test shows,
		// so it is filled in first.
		Intent request = tap(R.id.chequecontent);
		Activity invoice = open(request);
		type(invoice, R.id.invoicetext, "广州某某公司");
		invoice.findViewById(R.id.save).performClick();
		// back returns to deal with the invoice screen's result for this same request, which is
		// why the intent from tap is kept.
		back(invoice, deal, request);
		Activity remark = open(request = tap(R.id.remarkcontent));
		type(remark, R.id.ordertext, "请工作日送货");
		remark.findViewById(R.id.save).performClick();
		back(remark, deal, request);

		// as after a start whose session request failed: the order gets a session of its own
		session().edit().putString("sessionId", "").commit();
		// The success screen is there right after the click, so its order number can be read at
		// once, while the statistics record is awaited below.
		Activity ok = open(tap(R.id.submit1));
		String order = text(ok, R.id.orderstyle_value);
		// Amount and message are two views; detail joins them with one space.
		assertEquals("￥1699.00 订单提交成功，我们将尽快为您发货", detail(ok, R.id.amout_value, R.id.ordershow));
		// A placed order leaves the stored cart as "[]".
		assertEquals("[]", share.getShopCarData());
		// The order reaches the statistics server asynchronously, keyed by the order number shown
		// on the success screen.
		Await.until("the order in the order statistics", () -> BritenixStub.orders.containsKey(order));
		Map<String, String> sent = BritenixStub.orders.get(order).fields;
		// One string checks four sent values: the amount without the currency sign, the province
		// of the Guangzhou address, the first item's code and the buyer's login name.
		assertEquals("1699.00 广东省 100101 " + user[1], sent.get("amount") + " " + sent.get("province") + " "
				+ BritenixStub.orders.get(order).items.get(0).get("code") + " " + sent.get("username"));

		// The order's detail opens from the success screen; its fields arrive later, so the wait
		// is on the amount.
		ok.findViewById(R.id.showorder).performClick();
		Activity shown = open(started());
		Await.until("the order", () -> text(shown, R.id.amout_value).length() > 0);
		// Status, amount, delivery time, invoice title and remark come back as the checkout set
		// them; the delivery time is the one the preview chose by default.
		assertEquals("未支付 ￥1699.00 工作日、双休日与节假日均可送货 广州某某公司 请工作日送货", detail(shown, R.id.tatus_key,
				R.id.amout_value, R.id.sentstyle_value, R.id.invoicehead_value, R.id.remark_value));
		AcountInfoActivity account = Robolectric.buildActivity(AcountInfoActivity.class, new Intent()).setup().get();
		Await.until("the account", () -> text(account, R.id.number_value).length() > 0);
		// This new user has placed one order, so the account counts 1 and totals ￥1699.00.
		assertEquals("1 ￥1699.00", detail(account, R.id.number_value, R.id.total_value));
		account.findViewById(R.id.orderlist_layout).performClick();
		Activity orders = open(started());
		Await.until("the order list", () -> ((ListView) orders.findViewById(R.id.orderlist)).getChildCount() > 0);
		// The order list's first row shows the order just placed.
		assertEquals(order, text(orders, R.id.orderid_TextView));
	}

	/** Activates a coupon on the checkout's coupon screen and takes it. */
	private void useCoupon(String code, String password) throws Exception {
		// Precondition: deal holds a checkout whose prices are loaded; the intent for the coupon
		// row is kept for back.
		Intent request = tap(R.id.couponcontent);
		Activity coupons = open(request);
		ListView list = coupons.findViewById(R.id.discount_list);
		type(coupons, R.id.code_edittext, code);
		type(coupons, R.id.password_edittext, password);
		coupons.findViewById(R.id.activate_button).performClick();
		// Activation adds the coupon to the list; waiting for exactly one row relies on a new user
		// starting with none.
		Await.until("the coupon in the list", () -> list.getChildCount() == 1);
		// Tapping the row takes the coupon, and back passes it to the checkout, which reprices.
		list.performItemClick(list.getChildAt(0), 0, 0);
		back(coupons, deal, request);
	}

	@Test
	public void aPickedAddressIsRepricedAndItsDeliveryChosenAgain() throws Exception {
		// Two addresses, Guangzhou first; the preview opens on the Guangzhou one.
		checkout("310201", Jobs.GUANGZHOU, Jobs.HEBEI);
		// Before any choice, ￥99.00 is the goods plus ￥10.00 freight, so the goods are ￥89.00,
		// which the pickup test confirms when the freight drops.
		assertEquals("广东省广州市荔湾区天河路1号 工作日、双休日与节假日均可送货 ￥10.00 ￥99.00",
				detail(deal, R.id.addressshow, R.id.sendshow, R.id.freight, R.id.head_amount));
		useCoupon("YH120501007", "559021");
		// The coupon takes ￥5.00 off: 99 − 5 = 94.
		Await.until("the price with the coupon", () -> text(deal, R.id.head_amount).equals("￥94.00"));
		Intent request = tap(R.id.addresscontent);
		// Read before the address screen returns: the coupon is still shown at this point.
		assertEquals("YH120501007", text(deal, R.id.couponshow));
		// The address list is opened with from set to dealcentre; the row tap below then returns
		// the picked address to the checkout.
		assertEquals("dealcentre", request.getStringExtra("from"));
		Activity addresses = open(request);
		ListView list = addresses.findViewById(R.id.addressListView);
		Await.until("the addresses", () -> list.getChildCount() == 2);
		// Row 1 is the Hebei address, the second region passed to checkout.
		list.performItemClick(list.getChildAt(1), 1, 1);
		back(addresses, deal, request);
		// Repricing for Hebei drops the coupon and charges ￥8.00 freight: 89 + 8 = 97.
		Await.until("the new price", () -> text(deal, R.id.head_amount).equals("￥97.00"));
		// The delivery time is cleared with the new address, so sendshow is empty and detail
		// leaves two spaces before the freight; the discount is back to ￥0.00.
		assertEquals("河北省石家庄市长安区天河路1号  ￥8.00 ￥0.00",
				detail(deal, R.id.addressshow, R.id.sendshow, R.id.freight, R.id.discount));
		assertEquals("", text(deal, R.id.couponshow));

		// The delivery time has to be chosen again; row 1 of the delivery dialog is the option the
		// assertion below shows.
		Activity send = open(request = tap(R.id.sendcontent));
		send.findViewById(R.id.diliver).performClick();
		choose(1);
		back(send, deal, request);
		assertEquals("只工作日送货（双休日、节假日不送）", text(deal, R.id.sendshow));
		// For the Hebei address, the pickup button answers with an alert instead of a list of
		// points.
		send = open(tap(R.id.sendcontent));
		send.findViewById(R.id.fetch).performClick();
		assertEquals("目前自提点不可选，请选择物流配送", lastAlert());
	}

	@Test
	public void aPickupPointAndACouponLowerThePrice() throws Exception {
		checkout("310201", Jobs.GUANGZHOU);
		Intent request = tap(R.id.sendcontent);
		Activity send = open(request);
		send.findViewById(R.id.fetch).performClick();
		// Row 0 is the first pickup point; a pickup removes the freight, 99 − 10 = 89.
		choose(0);
		back(send, deal, request);
		Await.until("the price without freight", () -> text(deal, R.id.head_amount).equals("￥89.00"));
		assertEquals("天河自提点（天河区天河路208号）", text(deal, R.id.sendshow));
		// a delivery time instead brings the freight back
		send = open(request = tap(R.id.sendcontent));
		send.findViewById(R.id.diliver).performClick();
		// Row 1 is the same delivery option as in the address test, and the ￥10.00 freight comes
		// back: 89 + 10 = 99.
		choose(1);
		back(send, deal, request);
		Await.until("the price with freight", () -> text(deal, R.id.head_amount).equals("￥99.00"));

		Activity coupons = open(request = tap(R.id.couponcontent));
		type(coupons, R.id.code_edittext, "YH120501005");
		type(coupons, R.id.password_edittext, "713650");
		coupons.findViewById(R.id.activate_button).performClick();
		// This coupon is refused with an alert, which is matched here by a substring.
		Await.until("the answer", () -> lastAlert().contains("未满1000元"));
		// The refused screen is closed without back, so useCoupon opens a fresh coupon screen on
		// the unchanged ￥99.00 order.
		coupons.finish();
		useCoupon("YH120501006", "148302");
		// The same ￥5.00 discount as the other coupon: 99 − 5 = 94.
		Await.until("the price with the coupon", () -> text(deal, R.id.head_amount).equals("￥94.00"));
		assertEquals("YH120501006 ￥5.00 只工作日送货（双休日、节假日不送）", detail(deal, R.id.couponshow, R.id.discount, R.id.sendshow));
		// After several repricings, the product list still has exactly one footer view.
		assertEquals(1, ((ListView) deal.findViewById(R.id.productlistview)).getFooterViewsCount());
	}

	@Test
	public void anAddressTheStoreCannotDeliverToLeavesTheOrderOnTheShownOne() throws Exception {
		// The second address uses region codes the store does not deliver to; the user still has
		// two addresses.
		checkout("310201", Jobs.GUANGZHOU, new String[] { "108101", "108101", "108101101" });
		Intent request = tap(R.id.addresscontent);
		Activity addresses = open(request);
		ListView list = addresses.findViewById(R.id.addressListView);
		Await.until("the addresses", () -> list.getChildCount() == 2);
		list.performItemClick(list.getChildAt(1), 1, 1);
		back(addresses, deal, request);
		// Picking that address brings a refusal alert, and the checkout keeps the Guangzhou
		// address, which is checked after submitting.
		Await.until("the refusal", () -> lastAlert().equals("该地区暂不支持配送"));
		Activity invoice = open(request = tap(R.id.chequecontent));
		type(invoice, R.id.invoicetext, "某某公司");
		invoice.findViewById(R.id.save).performClick();
		back(invoice, deal, request);
		// The order still goes through to the success screen with the address that was shown.
		Activity ok = open(tap(R.id.submit1));
		assertEquals("广东省广州市荔湾区天河路1号", text(deal, R.id.addressshow));
		assertEquals(OrderSubmitOkActivity.class, ok.getClass());
	}

	@Test
	public void theOrderNeedsAnAddressAndAnInvoiceTitleAndARemarkHasText() throws Exception {
		// A user with no addresses, so submit stops at the address check first.
		checkout("310201");
		deal.findViewById(R.id.submit1).performClick();
		assertEquals("请选择收货地址", lastAlert());
		Activity invoice = open(tap(R.id.chequecontent));
		// An empty invoice title is refused, and so is the exact title typed next.
		invoice.findViewById(R.id.save).performClick();
		assertEquals("请填写发票抬头", lastAlert());
		type(invoice, R.id.invoicetext, "个人");
		invoice.findViewById(R.id.save).performClick();
		assertEquals("发票抬头不能为\"个人\"", lastAlert());
		Activity remark = open(tap(R.id.remarkcontent));
		// An empty remark is refused too, with an alert of its own.
		remark.findViewById(R.id.save).performClick();
		assertEquals("请填写备注信息", lastAlert());
	}

	@Test
	public void anOrderTheStoreCannotFillKeepsTheCart() throws Exception {
		// Product 100107 is out of stock, and the preview already says so before any submit.
		checkout("100107", Jobs.GUANGZHOU);
		assertEquals("无货", text(deal, R.id.instock));
		Intent request = tap(R.id.chequecontent);
		Activity invoice = open(request);
		type(invoice, R.id.invoicetext, "某某公司");
		invoice.findViewById(R.id.save).performClick();
		back(invoice, deal, request);
		deal.findViewById(R.id.submit1).performClick();
		// The refusal names the product; no further screen starts, and the one cart line stays.
		Await.until("the answer", () -> lastAlert().equals("北辰 M1 三防手机 防水防尘 库存不足"));
		assertNull(shadowOf(Jobs.app()).getNextStartedActivity());
		assertEquals(1, share.getShopCarSize());
	}

	@Test
	public void anOrderTheStatisticsServerRefusedGoesOutOnTheNextStartUnderTheBuyersName() throws Exception {
		// startApp opens a session; clearing the server's sessions afterwards leaves the app's
		// session id unknown there, so the order is refused.
		startApp();
		BritenixStub.sessions.clear();
		checkout("310201", Jobs.GUANGZHOU);
		Intent request = tap(R.id.chequecontent);
		Activity invoice = open(request);
		type(invoice, R.id.invoicetext, "某某公司");
		invoice.findViewById(R.id.save).performClick();
		back(invoice, deal, request);
		String order = text(open(tap(R.id.submit1)), R.id.orderstyle_value);
		// The refused order is queued in the staticorder table of staticorder.db; each poll opens
		// the file read-only once it exists and waits for exactly one row.
		Await.until("the order queued", () -> {
			File db = Jobs.app().getDatabasePath("staticorder.db");
			if (!db.exists())
				return false;
			try (SQLiteDatabase d = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
				return DatabaseUtils.queryNumEntries(d, "staticorder") == 1;
			}
		});
		// A second cold start opens a new session and resends the queued order.
		startApp();
		Await.until("the order resent", () -> BritenixStub.orders.containsKey(order));
		// The resent order carries the logged-in user's name.
		assertEquals(share.getUserName(), BritenixStub.orders.get(order).fields.get("username"));
	}

	/** A cold start, which opens the order statistics session. */
	private static void startApp() {
		// WelcomeActivity's setup starts the next screen; started() is called to take that intent,
		// so it is not what the next started() returns.
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		started();
		// The session id is written asynchronously; an empty string means there is none yet.
		Await.until("the order statistics session", () -> !session().getString("sessionId", "").isEmpty());
	}

	private static SharedPreferences session() {
		// Mode 0 is private mode; this file holds the sessionId that startApp waits for and that
		// the purchase test blanks.
		return Jobs.app().getSharedPreferences("sessioninfofile", 0);
	}

	@Test
	public void afterTheOrderShoppingGoesOnAtTheHomePage() throws Exception {
		// The success screen is opened directly with an order id, so no checkout is needed to test
		// its continue button.
		Activity ok = open(new Intent(Jobs.app(), OrderSubmitOkActivity.class).putExtra("orderid", "2612120001"));
		ok.findViewById(R.id.continueshop).performClick();
		Intent home = started();
		assertEquals(IndexActivity.class.getName(), home.getComponent().getClassName());
		// indexNum 1 is the home tab, in the same numbering where the cart is 3.
		assertEquals(1, home.getIntExtra("indexNum", 0));
	}
}
