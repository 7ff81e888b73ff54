/*
 * Drives the order library against the stub server under Robolectric. The start helper sets the
 * library's parameters as the welcome screen does, order builds one order with one item, and
 * queued reads the order ids the library keeps in its local staticorder.db table. One test sends
 * an order while the stub holds no session and sees that order kept locally and not delivered. It
 * then starts again and checks the resent order's fields and items. The other test checks the code
 * that a malformed address gets.
 */
package com.cylelin.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.britenix.order.statics.DefaultOrder;
import com.britenix.order.statics.DefaultOrderItem;
import com.britenix.order.statics.OrderStatisticsYekLibrary;
import com.britenix.order.tools.OrderConnective;
import com.cylelin.Await;
import com.cylelin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.helpers.DefaultHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.BritenixStub;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OrderStatisticsTest {
	private final Context app = RuntimeEnvironment.getApplication();

	/** An order the server refuses is queued, and the next start sends it with its items. */
	@Test
	public void aRefusedOrderIsQueuedAndResentOnTheNextStart() throws Exception {
		StubServer.start();
		start();
		// the start thread has its session once it opens the order queue; a checkout comes well after
		Await.until("the start", () -> app.getDatabasePath("staticorder.db").exists());
		Thread.sleep(500);
		// With the stub's sessions emptied, the order sent next is refused, which is what puts it
		// in the local queue.
		BritenixStub.sessions.clear();
		OrderStatisticsYekLibrary.getInstance().sendOrderInfo(app, order("A2"), "user", "");
		Await.until("A2 queued", () -> queued().contains("A2"));
		assertFalse(BritenixStub.orders.containsKey("A2"));
		// The second start drains the queue, so the wait below needs both the server's record and
		// an empty local table.
		start();
		Await.until("A2 resent", () -> BritenixStub.orders.containsKey("A2") && queued().isEmpty());
		BritenixStub.Order a2 = BritenixStub.orders.get("A2");
		assertEquals("张三 北京 100.50", a2.fields.get("fullname") + " " + a2.fields.get("city") + " " + a2.fields.get("amount"));
		// The expected item text shows that the quote, angle brackets and ampersand in the name,
		// and the empty colour and size, come through the resend unchanged.
		assertEquals("[{code=P1, color=, name=电视 <32\"> & 遥控器, price=9.90, quantity=2, size=}]",
				a2.items.toString());
	}

	/** An address the request cannot take is a network error. */
	@Test
	public void aMalformedAddressIsANetworkError() {
		// The unescaped space in "order list" is what makes this address one the request cannot
		// take.
		assertEquals(2, OrderConnective.PostRequestAndParse(app, StubServer.BASE + "/britenix/order list", null, null,
				new DefaultHandler()));
	}

	/** as WelcomeActivity.initSelfView */
	private void start() {
		OrderStatisticsYekLibrary.setParameter(app, "user", "shop", "android", "7", "7", "1.1.2", "1.0",
				app.getString(R.string.order), app.getString(R.string.client), app.getString(R.string.time));
	}

	/** as DealCentreActivity.yekSubmit */
	private static DefaultOrder order(String id) {
		DefaultOrder order = new DefaultOrder();
		order.setOrderid(id);
		order.setFullname("张三");
		order.setCity("北京");
		order.setAmount("100.50");
		DefaultOrderItem item = new DefaultOrderItem();
		item.setCode("P1");
		item.setName("电视 <32\"> & 遥控器");
		item.setPrice("9.90");
		item.setQuantity("2");
		item.setColor("");
		item.setSize("");
		order.setOrderItemsList(Arrays.asList(item));
		return order;
	}

	private List<String> queued() {
		List<String> ids = new ArrayList<>();
		File db = app.getDatabasePath("staticorder.db");
		// Until the first start creates the database, the queue counts as empty, so polling can
		// begin before then without a failed open.
		if (!db.exists())
			return ids;
		// Each call opens and closes its own read-only connection through try-with-resources, so
		// repeated polls leave nothing open.
		try (SQLiteDatabase d = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
				Cursor c = d.rawQuery("select orderId from staticorder", null)) {
			while (c.moveToNext())
				ids.add(c.getString(0));
		}
		return ids;
	}
}
