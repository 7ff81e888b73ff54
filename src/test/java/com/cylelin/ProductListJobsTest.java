/*
 * The product list is tested in category mode and keyword mode, along with the filter and hot-word
 * screens it leads to. It runs against the stub server, and a city is saved in CXShare before each
 * test. category opens a list for a category id and title. names drains the looper and reads the
 * Product names from an adapter. filter opens a category's list, presses its filter button, and
 * opens the FilterActivity it starts once the expected number of condition groups shows. pick
 * chooses one item in a group's gallery. Tests wait with Await for background loads, then check
 * names, counts, titles and the extras of the screens started.
 */
package com.cylelin;

import static com.cylelin.Jobs.alert;
import static com.cylelin.Jobs.click;
import static com.cylelin.Jobs.open;
import static com.cylelin.Jobs.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.Gallery;
import android.widget.ListView;

import com.cylelin.bean.ItemGroup;
import com.cylelin.bean.Product;
import com.cylelin.tools.CXShare;
import com.cylelin.tools.Constant;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** ProductListActivity in category and search mode, SearchResultActivity and FilterActivity. */
@RunWith(RobolectricTestRunner.class)
public class ProductListJobsTest {
	@Before
	public void start() throws Exception {
		stubs.StubServer.start();
		// The saved city is passed on as cityid when a product is opened.
		CXShare.getInstance(RuntimeEnvironment.getApplication()).saveCity("101101", "北京市");
	}

	private static ProductListActivity category(String cateid, String title) {
		return open(ProductListActivity.class, new Intent().putExtra("cateid", cateid).putExtra("title", title));
	}

	/** The names the list (or grid) holds, after the wait dialog is gone. */
	private static List<String> names(AbsListView list) {
		// Idling first lets results posted to the main thread reach the adapter. A null adapter
		// gives an empty list, and items that are not Product objects, such as a loading row, are
		// skipped.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> l = new ArrayList<>();
		Adapter a = list.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++)
			if (a.getItem(i) instanceof Product)
				l.add(((Product) a.getItem(i)).getName());
		return l;
	}

	@Test
	public void categoryListPagesOnScrollSortsByPriceAndOpensAProduct() {
		ProductListActivity p = category("1000", "手机数码");
		ListView list = p.findViewById(R.id.oneList);
		// The first page holds 12 of the category's 13 products, the count the title shows.
		Await.until("page 1", () -> names(list).size() == 12);
		assertEquals("手机数码(13)", text(p, R.id.titleContent) + text(p, R.id.titleContent1));
		// a page that failed to come is asked for again on the next scroll
		String api = Constant.API_URL;
		// With this URL the next page fails, and the loading row is removed. Once the URL is
		// restored, selecting row 11 again fetches page 2, which has the 13th product.
		Constant.API_URL = "http://127.0.0.1:1/api";
		list.setSelection(11);
		Await.until("the failed page", () -> list.getFooterViewsCount() == 0);
		Constant.API_URL = api;
		list.setSelection(11);
		Await.until("page 2", () -> names(list).size() == 13);

		// The first press sorts by ascending price and the second by descending price. Each sort
		// reloads from page 1, which is why the wait is for 12 again.
		p.findViewById(R.id.priceClick).performClick();
		Await.until("price ascending", () -> names(list).size() == 12);
		assertEquals("知音 E1 入耳式耳机 线控带麦", names(list).get(0));
		p.findViewById(R.id.priceClick).performClick();
		Await.until("price descending", () -> names(list).size() == 12);
		assertEquals("灿星 D900 微单相机 套机", names(list).get(0));

		click(list, 0);
		Intent detail = shadowOf(p).getNextStartedActivity();
		assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
		// Row 0 in descending order is product 100203; the city id comes from the city saved
		// before the test.
		assertEquals("100203", detail.getStringExtra("itemcode"));
		assertEquals("101101", detail.getStringExtra("cityid"));
	}

	@Test
	public void stockCityFromMoreCityAndInStockOnlyNarrowTheList() {
		ProductListActivity p = category("1001", "手机");
		ListView list = p.findViewById(R.id.oneList);
		Await.until("the phones", () -> names(list).size() == 7);
		// The city button opens MoreCityActivity with flag 1, so the chosen city comes back as a
		// result instead of being saved as the home city.
		p.findViewById(R.id.list_city).performClick();
		Intent pick = shadowOf(p).getNextStartedActivity();
		assertEquals(1, pick.getIntExtra("flag", 0));
		MoreCityActivity more = open(MoreCityActivity.class, pick);
		ListView cities = more.findViewById(R.id.morecity_listview);
		Await.until("the cities", () -> cities.getAdapter() != null);
		int shanghai = 0;
		// Cities are BasicNameValuePair items whose name is the city; the loop scans for
		// Shanghai's position.
		while (!"上海市".equals(((BasicNameValuePair) cities.getAdapter().getItem(shanghai)).getName()))
			shanghai++;
		cities.performItemClick(null, shanghai, shanghai);
		more.findViewById(R.id.save_button).performClick();
		// The result is handed back by hand. The list then shows the city, stores its id as the
		// stock city, and loads again.
		shadowOf(p).receiveResult(pick, shadowOf(more).getResultCode(), shadowOf(more).getResultIntent());
		assertEquals("上海市", text(p, R.id.list_city));
		assertEquals("103101", CXShare.getInstance(p).getInstockCityId());
		Await.until("the phones in Shanghai", () -> names(list).size() == 7);

		// In-stock-only narrows the 7 phones to 5, and the title count follows.
		p.findViewById(R.id.list_stock).performClick();
		Await.until("the phones in stock in Shanghai", () -> names(list).size() == 5);
		assertEquals("(5)", text(p, R.id.titleContent1));
		assertTrue(!names(list).contains("北辰 X3 智能手机 白色 WCDMA"));
	}

	@Test
	public void gridViewShowsTheSameProducts() {
		ProductListActivity p = category("1003", "耳机音箱");
		AbsListView grid = p.findViewById(R.id.nineList);
		Await.until("the list", () -> names(p.findViewById(R.id.oneList)).size() == 3);
		// onetonine switches to the grid, which must hold the same names in the same order; grid
		// position 2 opens 100303.
		p.findViewById(R.id.onetonine).performClick();
		assertEquals(names(p.findViewById(R.id.oneList)), names(grid));
		click(grid, 2);
		assertEquals("100303", shadowOf(p).getNextStartedActivity().getStringExtra("itemcode"));
	}

	@Test
	public void searchShowsHitsAndNoHitOpensTheHotWordsWhichSearchAgain() {
		ProductListActivity p = open(ProductListActivity.class, new Intent().putExtra("keyword", "笔记本"));
		Await.until("the hits", () -> names(p.findViewById(R.id.oneList)).size() == 3);
		assertEquals("笔记本", text(p, R.id.titleContent));
		p.findViewById(R.id.priceClick).performClick();
		Await.until("price ascending", () -> names(p.findViewById(R.id.oneList)).size() == 3);
		assertEquals("华屿 G14 笔记本 14英寸 i3 2G 320G", names(p.findViewById(R.id.oneList)).get(0));

		ProductListActivity none = open(ProductListActivity.class, new Intent().putExtra("keyword", "冰箱"));
		// A keyword with no hits finishes the list and starts SearchResultActivity with hot words;
		// clicking one starts a new search for that word.
		Await.until("no hit", none::isFinishing);
		Intent hot = shadowOf(none).getNextStartedActivity();
		assertEquals(SearchResultActivity.class.getName(), hot.getComponent().getClassName());
		SearchResultActivity s = open(SearchResultActivity.class, hot);
		ListView words = s.findViewById(R.id.searchLV);
		assertEquals("平板电脑", words.getAdapter().getItem(2));
		click(words, 2);
		assertEquals("平板电脑", shadowOf(s).getNextStartedActivity().getStringExtra("keyword"));
	}

	/** Picks the named item in the gallery of the filter group with that title. */
	private static void pick(FilterActivity f, String group, String item) {
		ViewGroup rows = f.findViewById(R.id.chooseLayout);
		// Each child of chooseLayout is one group. The group is matched by its title, and the item
		// by scanning the gallery's ItemGroup names; idle after setSelection lets the gallery
		// record the choice.
		for (int i = 0; i < rows.getChildCount(); i++)
			if (group.equals(text(rows.getChildAt(i), R.id.titleText))) {
				Gallery g = rows.getChildAt(i).findViewById(R.id.choosegallery);
				int k = 0;
				while (!item.equals(((ItemGroup) g.getAdapter().getItem(k)).getName()))
					k++;
				g.setSelection(k);
				shadowOf(Looper.getMainLooper()).idle();
			}
	}

	/** The filter screen as the phone list's filter button opens it. */
	/** The filter of a category's list, once its `groups` condition groups are shown. */
	private static FilterActivity filter(String cateid, String name, int groups) {
		// groups is the exact number of condition groups expected for that category, so the wait
		// ends only when all of them are shown.
		ProductListActivity p = category(cateid, name);
		p.findViewById(R.id.choosebutton).performClick();
		Intent i = shadowOf(p).getNextStartedActivity();
		assertEquals(FilterActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(name, i.getStringExtra("catename"));
		FilterActivity f = open(FilterActivity.class, i);
		Await.until("the conditions", () -> ((ViewGroup) f.findViewById(R.id.chooseLayout)).getChildCount() == groups);
		return f;
	}

	@Test
	public void filterSendsTheChosenBrandAndPropertiesToANewList() {
		FilterActivity f = filter("1001", "手机", 4);
		ViewGroup rows = f.findViewById(R.id.chooseLayout);
		// This pick is undone by reset, so it does not reach the result.
		pick(f, "屏幕尺寸", "4.0英寸以下");
		f.findViewById(R.id.reset).performClick();
		pick(f, "品牌", "灿星");
		pick(f, "价格", "1000-1999元");
		pick(f, "网络制式", "WCDMA");
		assertEquals("1000-1999元", text(rows.getChildAt(1), R.id.selectText));
		f.findViewById(R.id.ok).performClick();
		Intent back = shadowOf(f).getNextStartedActivity();
		// The brand and the two chosen property ids reach the new list as extras, with the
		// property ids joined by commas.
		assertEquals("13", back.getStringExtra("brandid"));
		assertEquals("702,721", back.getStringExtra("propertyid"));
		ProductListActivity p = open(ProductListActivity.class, back);
		Await.until("the filtered list", () -> names(p.findViewById(R.id.oneList)).size() == 1);
		assertEquals("[灿星 S2 Pro 智能手机 16GB]", names(p.findViewById(R.id.oneList)).toString());

		// A second filter on the parent category: choosing a sub-category sets cateid 1002, and
		// together with this brand the list comes back empty and alerts.
		FilterActivity none = filter("1000", "手机数码", 2);
		pick(none, "分类", "数码相机");
		pick(none, "品牌", "百川");
		none.findViewById(R.id.ok).performClick();
		back = shadowOf(none).getNextStartedActivity();
		assertEquals("1002", back.getStringExtra("cateid"));
		open(ProductListActivity.class, back);
		Await.until("the alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("筛选内容为空", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void aListOfManyPagesKeepsOneLoadingRow() {
		ProductListActivity p = category("0", "全部");
		ListView list = p.findViewById(R.id.oneList);
		// Category 0 spans more than two pages, and after page 2 there is still exactly one
		// loading row, not one per page.
		Await.until("page 1", () -> names(list).size() == 12);
		list.setSelection(11);
		Await.until("page 2", () -> names(list).size() == 24);
		assertEquals(1, list.getFooterViewsCount());
	}

	@Test
	public void aFilterWhoseConditionsFailedStillOpensTheList() {
		// For an unknown category the conditions fail: the screen alerts and closes its wait
		// dialog, yet OK still opens the list.
		FilterActivity f = open(FilterActivity.class, new Intent().putExtra("cateid", "9999"));
		assertEquals("暂无内容", alert());
		assertFalse(f.waitDialog.isShowing());
		f.findViewById(R.id.ok).performClick();
		assertEquals(ProductListActivity.class.getName(), shadowOf(f).getNextStartedActivity().getComponent().getClassName());
	}
}
