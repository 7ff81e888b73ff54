/*
 * Tests CategoryActivity's category tree against the stub server and its on-disk cache. open()
 * builds the activity, rows() idles the main looper and reads each row's name, and tap() clicks
 * the row with a given name. The tests walk the tree down and back up. They also seed the cache
 * file before opening, to check that cached data shows first and is then replaced from the server,
 * and that a cache that does not parse gets replaced.
 */
package com.cylelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** CategoryActivity: the category tree, drilling down and back, its cache and silent refresh. */
@RunWith(RobolectricTestRunner.class)
public class CategoryJobsTest {
	/**
	 * The cache file the activity reads at start and rewrites after a download.
	 */
	private final File cache = new File(RuntimeEnvironment.getApplication().getCacheDir(), "coo8/category/categories.xml");

	@Before
	public void start() throws Exception {
		stubs.StubServer.start();
	}

	private static CategoryActivity open() {
		return Robolectric.buildActivity(CategoryActivity.class, new Intent()).setup().get();
	}

	private static List<String> rows(CategoryActivity c) {
		// Lets queued UI updates land before the rows are read.
		shadowOf(Looper.getMainLooper()).idle();
		ListView lv = c.findViewById(R.id.categoryLV);
		List<String> l = new ArrayList<>();
		for (int i = 0; i < lv.getChildCount(); i++)
			l.add(((TextView) lv.getChildAt(i).findViewById(R.id.name)).getText().toString());
		return l;
	}

	private static void tap(CategoryActivity c, String name) {
		ListView lv = c.findViewById(R.id.categoryLV);
		// indexOf gives -1 for a name that is not shown, and the click then has no row to use.
		int i = rows(c).indexOf(name);
		lv.performItemClick(lv.getChildAt(i), i, i);
	}

	private static String title(CategoryActivity c) {
		return ((TextView) c.findViewById(R.id.categoryName)).getText().toString();
	}

	@Test
	public void drillsDownGoesBackUpAndOpensALeafsProducts() {
		CategoryActivity c = open();
		// With no cache the tree comes from the server and is saved to disk, as the exists() check
		// shows.
		Await.until("the tree", () -> !rows(c).isEmpty());
		assertEquals("[手机数码, 电脑办公, 家用电器, 服饰鞋包]", rows(c).toString());
		assertTrue(cache.exists());
		tap(c, "家用电器");
		tap(c, "厨房电器");
		assertEquals("[电饭煲, 电水壶, 豆浆机]", rows(c).toString());
		// The header takes the tapped category's name, and the brand button is hidden at this
		// level.
		assertEquals("厨房电器", title(c));
		assertEquals(View.GONE, c.findViewById(R.id.brand).getVisibility());
		// The back button and the back key each climb one level: first to 家用电器's children, then to
		// the root titled 全部分类.
		c.findViewById(R.id.back).performClick();
		assertEquals("[厨房电器, 生活电器]", rows(c).toString());
		c.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("[手机数码, 电脑办公, 家用电器, 服饰鞋包]", rows(c).toString());
		assertEquals("全部分类", title(c));

		tap(c, "服饰鞋包");
		// 运动鞋 has no children, so tapping it opens the product list with its id 4002 and its name.
		tap(c, "运动鞋");
		Intent list = shadowOf(c).getNextStartedActivity();
		assertEquals(ProductListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("4002", list.getStringExtra("cateid"));
		assertEquals("运动鞋", list.getStringExtra("title"));

		// At this level the brand button is available and opens BrandActivity.
		c.findViewById(R.id.brand).performClick();
		assertEquals(BrandActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void showsTheCachedTreeAtOnceThenRefreshesItSilently() throws Exception {
		cache.getParentFile().mkdirs();
		// A one-category response in the server's JSON shape, so the first rows come from disk.
		Files.write(cache.toPath(), ("{\"isSuccessful\":true,\"statusCode\":200,\"description\":\"\",\"userId\":\"\",\"data\":"
				+ "[{\"search_condition\":\"9\",\"name\":\"旧分类\",\"parent_id\":\"-1\",\"type\":\"1\"}]}")
				.getBytes(StandardCharsets.UTF_8));
		CategoryActivity c = open();
		Await.until("the cached tree", () -> !rows(c).isEmpty());
		assertEquals("[旧分类]", rows(c).toString());
		// The download then replaces it with the four server categories and rewrites the file,
		// with no dialog shown for the refresh.
		Await.until("the refreshed tree", () -> rows(c).size() == 4);
		assertTrue(read().contains("手机数码"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aBrokenCacheIsDroppedAndTheTreeDownloaded() throws Exception {
		cache.getParentFile().mkdirs();
		// Content that does not parse as a response is dropped and the tree is downloaded.
		Files.write(cache.toPath(), "<html>".getBytes(StandardCharsets.UTF_8));
		CategoryActivity c = open();
		Await.until("the downloaded tree", () -> !rows(c).isEmpty());
		assertEquals("[手机数码, 电脑办公, 家用电器, 服饰鞋包]", rows(c).toString());
	}

	private String read() {
		try {
			return new String(Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return "";
		}
	}
}
