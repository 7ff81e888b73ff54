/*
 * Drives the home, brand wall, more and product detail screens against the stub server, and checks
 * which activity each tap starts and with which extras. next idles the main looper and then takes
 * the next activity started through the application, so taps whose handlers post work are still
 * seen. The product detail test follows the cart, the login gate on favourites and a model switch
 * in one flow. The last test removes the active network and checks that each screen shows the
 * no-network alert and does not leave its waiting dialog showing.
 */
package com.cylelin;

import static com.cylelin.Jobs.alert;
import static com.cylelin.Jobs.click;
import static com.cylelin.Jobs.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylelin.json.FavoriteParse;
import com.cylelin.tools.CXShare;
import com.cylelin.tools.Tools;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home, brand, more and product detail screens, driven as a user would, against the stand-in server; screens without a network. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	@Before
	public void start() throws Exception {
		stubs.StubServer.start();
		CXShare.getInstance(RuntimeEnvironment.getApplication()).saveCity("101101", "北京市");
	}

	private static Intent next() {
		shadowOf(Looper.getMainLooper()).idle();
		// Taken from the application's shadow, so starts made by any screen are covered.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void homeShowsTheStandInsBrandsAndProductsAndOpensThem() {
		IndexActivity index = open(IndexActivity.class, new Intent());
		AdapterView<?> recommend = index.findViewById(R.id.recommendGallery);
		// Waits until the recommendation gallery has children, which means the home reply has been
		// shown.
		Await.until("the home page", () -> recommend.getChildCount() > 0);
		assertEquals("北京市", ((TextView) index.findViewById(R.id.locationButton)).getText().toString());

		// This brand image must open the product list of brand 13, with the brand's name as the
		// title.
		index.findViewById(R.id.bland_imageview_12).performClick();
		Intent brand = next();
		assertEquals(ProductListActivity.class.getName(), brand.getComponent().getClassName());
		assertEquals("13", brand.getStringExtra("brandid"));
		assertEquals("灿星", brand.getStringExtra("title"));

		// The first recommended product opens the detail of item 100101.
		click(recommend, 0);
		assertEquals("100101", next().getStringExtra("itemcode"));

		((TextView) index.findViewById(R.id.search_et)).setText("手机");
		index.findViewById(R.id.search_button).performClick();
		assertEquals("手机", next().getStringExtra("keyword"));
	}

	@Test
	public void brandWallOpensTheBrandsProducts() {
		BrandActivity brands = open(BrandActivity.class, new Intent());
		AdapterView<?> grid = brands.findViewById(R.id.brandGV);
		Await.until("the brand list", () -> grid.getChildCount() > 0);
		// The first brand on the wall is brand 11.
		click(grid, 0);
		Intent list = next();
		assertEquals(ProductListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("安途 11", list.getStringExtra("title") + " " + list.getStringExtra("brandid"));
	}

	@Test
	public void moreOpensItsPagesAndDialsTheServicePhone() {
		MoreActivity more = open(MoreActivity.class, new Intent());
		// Rows and pages pair by index. Each row must open the page at the same position, and that
		// page's back button must close it.
		int[] rows = { R.id.about, R.id.quality, R.id.examineGoods, R.id.visit };
		Class<?>[] pages = { AboutActivity.class, MoreQualityActivity.class, MoreExamineGoodsActivity.class,
				MoreVisitActivity.class };
		for (int i = 0; i < rows.length; i++) {
			more.findViewById(rows[i]).performClick();
			Intent page = next();
			assertEquals(pages[i].getName(), page.getComponent().getClassName());
			Activity shown = open(pages[i].asSubclass(Activity.class), page);
			shown.findViewById(R.id.back).performClick();
			assertTrue(shown.isFinishing());
		}
		more.findViewById(R.id.servicesPhone).performClick();
		Intent dial = next();
		// The service phone opens the dialer with the number from the app's string resource; it
		// does not start a call.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + more.getString(R.string.service_phone), dial.getDataString());
	}

	@Test
	public void productDetailShowsStockAddsToCartAndFavouritesAndSwitchesSku() {
		CXShare share = CXShare.getInstance(RuntimeEnvironment.getApplication());
		ProductDetailActivity detail = open(ProductDetailActivity.class,
				new Intent().putExtra("itemcode", "100101").putExtra("from", 1));
		TextView stock = detail.findViewById(R.id.stockValue);
		Await.until("the stock", () -> stock.getText().length() > 0);
		assertEquals("北辰 X3 智能手机 黑色 WCDMA", ((TextView) detail.findViewById(R.id.productName)).getText().toString());
		assertEquals("北京市库存：有货", ((TextView) detail.findViewById(R.id.stockTitle)).getText() + stock.getText().toString());
		TextView promotion = detail.findViewById(R.id.salesPromotion);
		assertEquals("购买即赠手机屏幕高清贴膜；每件返现50元", promotion.getText().toString());
		assertEquals(View.VISIBLE, promotion.getVisibility());

		// Adding to the cart saves the item in shared settings as one line with count 1, and the
		// cart badge shows 1.
		detail.findViewById(R.id.addShoppingCartBtn).performClick();
		assertEquals(1, share.getShopCarSize());
		assertEquals("1", share.getProductFromId("100101"));
		assertEquals("1", ((TextView) detail.findViewById(R.id.shopcar_num)).getText().toString());

		// not logged in: favourites go through the login first
		detail.findViewById(R.id.addToFavorite).performClick();
		Intent login = next();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(0, login.getIntExtra("flag", -1));
		// With a login saved, the same tap sends the favourite instead of opening the login
		// screen.
		share.saveLogin("10001", "zhangsan");
		detail.findViewById(R.id.addToFavorite).performClick();
		FavoriteParse favourites = new FavoriteParse();
		// The favourite is confirmed by requesting the favourites list directly. The request is
		// retried until requestToParse returns 1 and the first entry is item 100101.
		Await.until("the favourite", () -> {
			ArrayList<BasicNameValuePair> post = Tools.getPostData(detail);
			post.add(new BasicNameValuePair("method", "customer.getfavlist"));
			post.add(new BasicNameValuePair("userid", "10001"));
			post.add(new BasicNameValuePair("pageSize", "10"));
			post.add(new BasicNameValuePair("pageIndex", "1"));
			return Tools.requestToParse(detail, null, post, favourites, false, null) == 1
					&& favourites.favorites != null && "100101".equals(favourites.favorites.get(0).getItemcode());
		});

		// the white model of the same phone
		LinearLayout sku = (LinearLayout) ((LinearLayout) detail.findViewById(R.id.sku)).getChildAt(0);
		// Index 2 in the first row of the sku container.
		Button white = (Button) sku.getChildAt(2);
		white.performClick();
		TextView code = detail.findViewById(R.id.itemCode);
		// The model switch reloads the detail for item 100102, so the item code is awaited before
		// the name is checked.
		Await.until("the other model", () -> code.getText().toString().endsWith("100102"));
		assertTrue(((TextView) detail.findViewById(R.id.productName)).getText().toString().contains("白色"));
	}

	@Test
	public void withoutANetworkTheScreensSaySoAndStopWaiting() {
		// With no active network, every screen opened after this fails its connectivity check.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		Class<?>[] screens = { CategoryActivity.class, FavoriteActivity.class, QuestenListActivity.class };
		for (Class<?> c : screens) {
			BaseActivity screen = (BaseActivity) open(c.asSubclass(Activity.class), new Intent());
			assertEquals("您现在没有网络连接", alert());
			// The class name is the failure message, so a failing assertion names the screen.
			assertFalse(c.getSimpleName(), screen.waitDialog.isShowing());
		}
		// Sending a question checks the network first too, and must also leave its waiting dialog
		// hidden.
		QuestenAddActivity ask = open(QuestenAddActivity.class, new Intent().putExtra("itemCode", "100101"));
		((TextView) ask.findViewById(R.id.question)).setText("能开发票吗？");
		ask.findViewById(R.id.commit).performClick();
		assertEquals("您现在没有网络连接", alert());
		assertFalse(ask.waitDialog.isShowing());
	}
}
