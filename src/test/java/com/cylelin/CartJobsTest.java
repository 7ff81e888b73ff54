/*
 * Checks the shopping cart screen against the prices the stub server returns. Before each test two
 * products go into the saved cart, ShopCartActivity opens, and the test waits for three rows. The
 * helpers either click a view and drain the main looper, or put a row into edit mode and delete
 * it. Tests then compare the displayed prices, the cart JSON saved through CXShare, and the
 * activities the buttons start.
 */
package com.cylelin;

import static com.cylelin.Jobs.started;
import static com.cylelin.Jobs.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.cylelin.bean.ShopCarBean;
import com.cylelin.tools.CXShare;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** ShopCartActivity's jobs: the cart priced by the stand-in, editing it, emptying it, going to checkout. */
@RunWith(RobolectricTestRunner.class)
public class CartJobsTest {
	private final CXShare share = CXShare.getInstance(Jobs.app());
	private ShopCartActivity cart;
	private ListView rows;

	@Before
	public void start() throws Exception {
		stubs.StubServer.start();
		// Adds item 100101 with count 2 and item 100104 with count 1; the screen shows them priced
		// from the server's reply.
		share.addShopCar("100101", 2, "0");
		share.addShopCar("100104", 1, "0");
		cart = Robolectric.buildActivity(ShopCartActivity.class, new Intent().putExtra("indexNum", 3)).setup().get();
		rows = cart.findViewById(R.id.shopcar_listview);
		// These two items show as three rows.
		Await.until("the cart", () -> rows.getChildCount() == 3);
	}

	private void click(int id) {
		cart.findViewById(id).performClick();
		// Drains posted UI work so the click's effects show before the next check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private View row(int i) {
		return rows.getChildAt(i);
	}

	private void delete(int i) {
		// A row's delete button is used only after that row's edit button, and the looper is idled
		// between the two taps.
		row(i).findViewById(R.id.editone_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		row(i).findViewById(R.id.delone_button).performClick();
		// Deleting either row leaves two.
		Await.until("the cart without the row", () -> rows.getChildCount() == 2);
	}

	@Test
	public void showsTheCartPricedWithItsGiftsAndOpensAGift() {
		// Row 0 is 100101 at 1699.00 × 2 = 3398.00, with its gift at the same count.
		assertEquals("北辰 X3 智能手机 黑色 WCDMA ￥1699.00 2 ￥3398.00 手机屏幕高清贴膜×2",
				String.join(" ", text(cart, R.id.name_value), text(cart, R.id.price_value), text(cart, R.id.num_value),
						text(cart, R.id.xiaoji_value), text(cart, R.id.gift_value)));
		assertEquals("1.04(kg) ￥0.00 ￥100.00 ￥5397.00 2", String.join(" ", text(cart, R.id.weight_value),
				text(cart, R.id.original_value), text(cart, R.id.backmoney_value), text(cart, R.id.total_value),
				text(cart, R.id.shopcar_num)));
		row(0).findViewById(R.id.gift_click).performClick();
		Intent gift = started();
		// The gift link opens ProductDetailActivity on the gift's own item code, and that page
		// shows a zero price and no promotion block.
		assertEquals("900001", gift.getStringExtra("itemcode"));
		ProductDetailActivity page = Robolectric.buildActivity(ProductDetailActivity.class, gift).setup().get();
		Await.until("the gift's page", () -> !text(page, R.id.productName).isEmpty());
		assertEquals("￥0.00", text(page, R.id.price1));
		assertEquals(View.GONE, page.findViewById(R.id.salesPromotion).getVisibility());
	}

	@Test
	public void editedCountsAndADeletedRowAreRepricedAndKept() {
		click(R.id.edit_button);
		((EditText) row(0).findViewById(R.id.num_value)).setText("3");
		delete(1);
		click(R.id.finish_button);
		// 3 × 1699.00 = 5097.00, the total once 100104 is gone.
		Await.until("the new total", () -> "￥5097.00".equals(text(cart, R.id.total_value)));
		// The saved cart keeps only item 100101, with count 3.
		assertEquals("[{\"itemtype\":1,\"refmainitemid\":100101,\"itemcount\":3,\"itemId\":100101}]", share.getShopCarData());
		assertEquals("手机屏幕高清贴膜×3", text(cart, R.id.gift_value));
	}

	@Test
	public void backBringsBackWhatEditingChanged() {
		String before = share.getShopCarData();
		click(R.id.edit_button);
		delete(1);
		// Pressing edit again without finish undoes the deletion and restores the saved cart.
		click(R.id.edit_button);
		Await.until("the cart as it was", () -> rows.getChildCount() == 3);
		assertEquals(before, share.getShopCarData());
	}

	@Test
	public void clearingShowsTheEmptyCartWhichLeadsToTheHomePage() {
		click(R.id.edit_button);
		click(R.id.clear_button);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Clearing empties the stored cart to [] and swaps in the empty-cart layout.
		assertEquals("[]", share.getShopCarData());
		assertEquals(View.VISIBLE, cart.findViewById(R.id.bady01).getVisibility());
		for (int id : new int[] { R.id.bady02, R.id.edit_button, R.id.godealcentre_button, R.id.shopcar_num })
			assertEquals(View.GONE, cart.findViewById(id).getVisibility());
		click(R.id.guangguang);
		assertEquals(IndexActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void checkoutAsksForALoginFirst() {
		// Checkout while signed out opens login with flag 1; once signed in, godealcentre_button
		// starts DealCentreActivity.
		click(R.id.gotodealcentre_button);
		Intent login = started();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(1, login.getIntExtra("flag", 0));
		share.saveLogin("10001", "zhangsan");
		click(R.id.godealcentre_button);
		Intent deal = started();
		assertEquals(DealCentreActivity.class.getName(), deal.getComponent().getClassName());
		// The cart handed to checkout holds two items.
		assertEquals(2, ((ShopCarBean) deal.getSerializableExtra("shopCarData")).shopCarItems.size());
	}
}
