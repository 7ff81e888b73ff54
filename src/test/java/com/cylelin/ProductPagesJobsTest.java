/*
 * Drives the special-topic page and the comment, question and property pages against the stub
 * server under Robolectric, and checks what each screen shows and which activity it starts. Before
 * each test, start() starts the stub server and saves a city. fromDetail opens the product detail
 * of item 100101 and returns the intent a tapped button starts, so the later pages are opened with
 * the extras the detail really sets. count idles the main looper before it reads the adapter, and
 * alert waits for a showing dialog and returns its message.
 */
package com.cylelin;

import static com.cylelin.Jobs.click;
import static com.cylelin.Jobs.open;
import static com.cylelin.Jobs.press;
import static com.cylelin.Jobs.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cylelin.tools.CXShare;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** SpecialActivity, and the pages the product detail opens: comments, questions (and asking), properties. */
@RunWith(RobolectricTestRunner.class)
public class ProductPagesJobsTest {
	@Before
	public void start() throws Exception {
		// The server must run before any screen opens, because every test here loads its screens'
		// data from it.
		stubs.StubServer.start();
		// Saves a city before any screen opens, so each test starts with one already chosen.
		CXShare.getInstance(RuntimeEnvironment.getApplication()).saveCity("101101", "北京市");
	}

	/** The intent the product detail of 100101 starts when its button `id` is tapped. */
	private static Intent fromDetail(int id) {
		ProductDetailActivity d = open(ProductDetailActivity.class, new Intent().putExtra("itemcode", "100101"));
		// Waits until the product name is filled in, which means the detail's reply has been
		// shown, before the button is tapped.
		Await.until("the detail", () -> ((TextView) d.findViewById(R.id.productName)).getText().length() > 0);
		d.findViewById(id).performClick();
		// Returns null if the tap started no activity.
		return shadowOf(d).getNextStartedActivity();
	}

	private static int count(AbsListView l) {
		// Idling first runs work posted to the main thread, so rows added by finished requests are
		// counted.
		shadowOf(Looper.getMainLooper()).idle();
		// Footer views such as a load-more row are subtracted, so only data rows count, and a list
		// with no adapter yet counts as 0. The cast requires every list passed in to be a
		// ListView.
		return l.getAdapter() == null ? 0 : l.getAdapter().getCount() - ((ListView) l).getFooterViewsCount();
	}

	private static String alert() {
		// Both checks are needed because the latest dialog may be one from an earlier step that is
		// already dismissed.
		Await.until("an alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void specialListsItsProductsAsListOrGridAndOpensOne() {
		SpecialActivity s = open(SpecialActivity.class,
				new Intent().putExtra("specialId", "2").putExtra("specialName", "厨房电器特惠"));
		ListView list = s.findViewById(R.id.specialLV);
		// Special 2 has 4 products on the stub server.
		Await.until("the special", () -> count(list) == 4);
		assertEquals("厨房电器特惠", text(s.getWindow().getDecorView(), R.id.categoryContent1));
		assertEquals("东润 智能电饭煲 4L 预约定时 ￥299.00", text(list.getChildAt(0), R.id.name) + " " + text(list.getChildAt(0), R.id.price));
		// The onetonine button switches the list to a grid. The grid's third cell (index 2) must
		// then show the kettle and open item 310201.
		s.findViewById(R.id.onetonine).performClick();
		AdapterView<?> grid = s.findViewById(R.id.specialGV);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals("青禾 不锈钢电水壶 1.7L", text(grid.getChildAt(2), R.id.productName));
		click(grid, 2);
		Intent detail = shadowOf(s).getNextStartedActivity();
		assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("310201", detail.getStringExtra("itemcode"));

		// An id the server does not know shows the not-found alert instead of a list.
		open(SpecialActivity.class, new Intent().putExtra("specialId", "9"));
		assertEquals("该专题不存在", alert());
	}

	@Test
	public void commentsPageOnScrollWithHalfStars() {
		CommentActivity c = open(CommentActivity.class, fromDetail(R.id.commentBtn));
		ListView list = c.findViewById(R.id.commentLV);
		// The first page holds 10 comments.
		Await.until("page 1", () -> count(list) == 10);
		// Row 3 is built directly from the adapter, so the check does not depend on which rows are
		// laid out on screen.
		View row = list.getAdapter().getView(3, null, list);
		assertEquals("老王 2012-04-23 拍照不错 拍照效果出乎意料，夜景也还行。", text(row, R.id.userNameValue) + " "
				+ text(row, R.id.timeValue) + " " + text(row, R.id.title) + " " + text(row, R.id.contentValue));
		ViewGroup stars = row.findViewById(R.id.starValue);
		assertEquals(5, stars.getChildCount());
		// The fifth star slot must use the half-star drawable, so that a rating with a half is
		// drawn as one.
		assertEquals(R.drawable.half_star, shadowOf(((ImageView) stars.getChildAt(4)).getDrawable()).getCreatedFromResId());
		// Selecting position 10 scrolls past the end of page 1, which requests page 2. A total of
		// 12 rows means page 2 added 2.
		list.setSelection(10);
		Await.until("page 2", () -> count(list) == 12);
	}

	@Test
	public void noCommentsSaysSoAndCloses() {
		// Item 100104 has no comments on the server, so the page shows an alert instead of a list.
		CommentActivity c = open(CommentActivity.class, new Intent().putExtra("itemCode", "100104"));
		assertEquals("暂无评论", alert());
		// The negative button both dismisses the alert and closes the page.
		press(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(c.isFinishing());
	}

	@Test
	public void askingNeedsALoginAndTheQuestionThenShowsFirst() {
		// The intent is kept so the same list can be reopened later with the same extras.
		Intent questions = fromDetail(R.id.questionBtn);
		QuestenListActivity q = open(QuestenListActivity.class, questions);
		ListView list = q.findViewById(R.id.questionLV);
		Await.until("the questions", () -> count(list) == 3);
		assertEquals("李女士", text(list.getChildAt(0), R.id.userNameValue));

		// No login is saved yet, so asking first shows the login prompt.
		q.findViewById(R.id.ask).performClick();
		assertEquals("请先登录才能提问", alert());
		press(AlertDialog.BUTTON_POSITIVE);
		Intent login = shadowOf(q).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(0, login.getIntExtra("flag", -1));
		CXShare.getInstance(q).saveLogin("10001", "zhangsan");
		// The result code is RESULT_CANCELED, yet the add screen still follows, so the list
		// decides by the saved login and not by the result.
		shadowOf(q).receiveResult(login, Activity.RESULT_CANCELED, null);
		Intent add = shadowOf(q).getNextStartedActivity();
		assertEquals(QuestenAddActivity.class.getName(), add.getComponent().getClassName());

		QuestenAddActivity a = open(QuestenAddActivity.class, add);
		((TextView) a.findViewById(R.id.question)).setText("有没有粉色的？");
		a.findViewById(R.id.commit).performClick();
		assertEquals("提交成功，我们会尽快回复您", alert());
		press(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(a.isFinishing());
		// Returning from the add screen closes the list, so the next step reopens it to see the
		// new question.
		shadowOf(q).receiveResult(add, Activity.RESULT_CANCELED, null);
		assertTrue(q.isFinishing());

		// Seven more questions for item 100101 are sent straight to the server. With the 3 earlier
		// ones and the one asked above, that makes 11.
		for (int i = 1; i <= 7; i++)
			Jobs.call("method", "products.addproductconsultation", "Itemcode", "100101", "question", "第" + i + "问", "userid", "10001");
		QuestenListActivity again = open(QuestenListActivity.class, questions);
		ListView list2 = again.findViewById(R.id.questionLV);
		Await.until("page 1", () -> count(list2) == 10);
		// Newest questions come first, so the seven later questions take rows 0 to 6 and the one
		// asked through the screen is row 7.
		View asked = list2.getAdapter().getView(7, null, list2);
		assertEquals("zhangsan 有没有粉色的？", text(asked, R.id.userNameValue) + " " + text(asked, R.id.askValue));
		// Scrolling to the end requests page 2, which holds the 11th question.
		list2.setSelection(10);
		Await.until("page 2", () -> count(list2) == 11);
	}

	@Test
	public void anEmptyOrTooLongQuestionIsRefusedBeforeSending() {
		QuestenAddActivity a = open(QuestenAddActivity.class, new Intent().putExtra("itemCode", "100101"));
		// Empty text is refused with an alert before any request is made.
		a.findViewById(R.id.commit).performClick();
		assertEquals("问题不能为空！", alert());
		((TextView) a.findViewById(R.id.question)).setText(new String(new char[201]).replace('\0', '问'));
		a.findViewById(R.id.commit).performClick();
		assertEquals("问题字数不能大于200", alert());
	}

	@Test
	public void propertyPageShowsTheDetailsParametersAndItsTabs() {
		ProductPropertyActivity p = open(ProductPropertyActivity.class, fromDetail(R.id.showProduct));
		ViewGroup params = p.findViewById(R.id.detailParameterL);
		// The first child is a group heading and the second is a name and value row.
		assertEquals("主体基本参数", text(params.getChildAt(0), R.id.propertyname));
		assertEquals("品牌    北辰", text(params.getChildAt(1), R.id.propertyValue));
		// Each tab hides the other panes and shows its own.
		p.findViewById(R.id.productInformation).performClick();
		assertEquals(View.GONE, p.findViewById(R.id.detailParameterLL).getVisibility());
		assertEquals(View.VISIBLE, p.findViewById(R.id.productInformationLL).getVisibility());
		assertTrue(text(p.getWindow().getDecorView(), R.id.productinfos).startsWith("北辰X3采用4.3英寸"));
		p.findViewById(R.id.afterService).performClick();
		assertEquals(View.VISIBLE, p.findViewById(R.id.afterServiceLL).getVisibility());
		assertTrue(text(p.getWindow().getDecorView(), R.id.repairs).startsWith("本商品全国联保"));
		p.findViewById(R.id.paymentMethod).performClick();
		assertEquals(View.VISIBLE, p.findViewById(R.id.paymentMethodLL).getVisibility());
	}
}
