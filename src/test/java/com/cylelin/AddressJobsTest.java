/*
 * Exercises the address book screens against the stub server: listing, adding through the region
 * wheel picker, editing, deleting, and picking an address for DealCentre. Before each test a new
 * user is registered and its login saved, so every book starts empty. seed() adds addresses
 * directly through the API and book() reads them back, so tests can check the server's state next
 * to what the screens show. openList and editFirst keep the list activity, its ListView and the
 * edit intent in fields, so a later receiveResult can hand the form's result code back to that
 * same list, which then reloads.
 */
package com.cylelin;

import static com.cylelin.Jobs.call;
import static com.cylelin.Jobs.dialogText;
import static com.cylelin.Jobs.open;
import static com.cylelin.Jobs.press;
import static com.cylelin.Jobs.text;
import static com.cylelin.Jobs.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cylelin.bean.AddressBean;
import com.cylelin.json.AddAddressParse;
import com.cylelin.json.AddressDeleteParse;
import com.cylelin.json.AddressListParse;
import com.cylelin.json.RegisterParse;
import com.cylelin.others.WheelView;
import com.cylelin.tools.CXShare;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** The address book: list, add (region wheels), edit, delete, and the picker DealCentre opens. */
@RunWith(RobolectricTestRunner.class)
public class AddressJobsTest {
	/**
	 * Static so the count keeps rising across test instances, giving new user names addr1, addr2
	 * and so on.
	 */
	private static int users;
	private String userId;
	private AddressListActivity list;
	private ListView rows;
	private Intent edit;

	/** Each test signs in as a user of its own, so its address book starts empty. */
	@Before
	public void signIn() throws Exception {
		stubs.StubServer.start();
		// call() takes the method and the parameter name/value pairs; the new user's id is kept
		// for later requests.
		userId = call(new RegisterParse(), "method", "customer.reg", "username", "addr" + ++users, "password", "123456")
				.getUserId();
		CXShare.getInstance(RuntimeEnvironment.getApplication()).saveLogin(userId, "addr" + users);
	}

	private ArrayList<AddressBean> book() {
		// The server's copy of the book, read independently of what the list shows.
		return call(new AddressListParse(), "method", "customer.getaddresslist", "userid", userId).addressList;
	}

	/** The list as the account page opens it (indexNum only) or as DealCentre does. */
	private void openList(Intent intent, int count) {
		list = open(AddressListActivity.class, intent);
		rows = list.findViewById(R.id.addressListView);
		// Waits for exactly count rows; for an empty book that is 0, which holds at once, so the
		// caller then waits for the empty-book dialog itself.
		Await.until("the list", () -> rows.getChildCount() == count);
	}

	/** Taps the list's first address, which opens it for editing. */
	private AddressEditActivity editFirst() {
		// Position 0 and id 0 select the first row, and the list answers by starting the edit
		// screen.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		// Kept in a field so the form's result can later be returned to the list with this same
		// intent.
		edit = shadowOf(list).getNextStartedActivity();
		return open(AddressEditActivity.class, edit);
	}

	@Test
	public void addAnAddressThroughTheRegionWheelsAndTheListReloads() {
		// indexNum 4 with no from extra is how the account page opens the list.
		openList(new Intent().putExtra("indexNum", 4), 0);
		Await.until("the empty list", () -> "您还没有添加收货地址".equals(dialogText()));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		list.findViewById(R.id.addaddress).performClick();
		Intent add = shadowOf(list).getNextStartedActivity();
		assertEquals(AddressAddActivity.class.getName(), add.getComponent().getClassName());
		AddressAddActivity form = open(AddressAddActivity.class, add);
		// The picker needs the region tables, which load in the background; the form's aArray
		// field is read by reflection until it is set.
		Await.until("the region tables", () -> ReflectionHelpers.getField(form, "aArray") != null);
		form.findViewById(R.id.addressedit).performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		// Two rows on the province wheel and one on the area wheel land on 北京市 北京市 朝阳区, saved as
		// area id 101101103.
		drag(picker.findViewById(R.id.province), 2);
		drag(picker.findViewById(R.id.area), 1);
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("北京市北京市朝阳区", text(form, R.id.addressedit));
		type(form, R.id.uerinfoedit, "张三");
		type(form, R.id.localedit, "朝阳路100号某某大厦");
		type(form, R.id.mobileedit, "13812345678");
		type(form, R.id.emailedit, "zhang@example.com");
		type(form, R.id.posstedit, "100020");
		form.findViewById(R.id.save).performClick();
		Await.until("the saved address", () -> "添加地址成功".equals(dialogText()));
		press(AlertDialog.BUTTON_POSITIVE);
		// 222222 is the code the form sets after a successful add.
		assertEquals(222222, shadowOf(form).getResultCode());

		// Handing the same intent and code back makes the list fetch the book again.
		shadowOf(list).receiveResult(add, 222222, null);
		Await.until("the reloaded list", () -> rows.getChildCount() == 1);
		assertEquals("北京市北京市朝阳区朝阳路100号某某大厦", text(rows.getChildAt(0), R.id.address));
		assertEquals("101101103", book().get(0).getAreaid());
	}

	@Test
	public void dealCentrePicksAnAddressFromTheList() {
		seed("张三");
		String second = seed("李四");
		// These are the extras DealCentre passes: its row position, the id of the address it shows
		// and the isShow flag; here that address is the second one seeded.
		openList(new Intent().putExtra("indexNum", 3).putExtra("from", "dealcentre").putExtra("myposition", 0)
				.putExtra("addressid", second).putExtra("isShow", true), 2);
		assertEquals("返回", text(list, R.id.back));
		// the address DealCentre shows is marked, whatever its old position
		assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.nike).getVisibility());
		assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.nike).getVisibility());

		rows.performItemClick(rows.getChildAt(0), 0, 0);
		// Picking sets result 222221 with the chosen address, echoes myposition, and closes the
		// list.
		assertEquals(222221, shadowOf(list).getResultCode());
		Intent picked = shadowOf(list).getResultIntent();
		assertEquals("张三", ((AddressBean) picked.getSerializableExtra("address")).getFullname());
		assertEquals(0, picked.getIntExtra("myposition", -1));
		assertTrue(list.isFinishing());
	}

	@Test
	public void editAnAddressFromTheListWithItsRegionPreselected() {
		String id = seed("张三");
		openList(new Intent().putExtra("indexNum", 4), 1);
		AddressEditActivity form = editFirst();
		assertEquals("张三", text(form, R.id.uerinfoshow));
		// The seeded area 103101111 preselects the wheels to 上海市 上海市 浦东新区.
		Await.until("the wheels", () -> "上海市上海市浦东新区".equals(text(form, R.id.addressedit)));

		// The first tap on save only switches the form into editing and relabels the button 完成.
		form.findViewById(R.id.save).performClick();
		assertEquals("完成", text(form, R.id.save));
		type(form, R.id.uerinfoedit, "李四");
		type(form, R.id.emailedit, "12345@qq.com");
		form.findViewById(R.id.addressedit).performClick();
		// One row on the area wheel moves from 浦东新区 to 普陀区, saved as area id 103101105.
		drag(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.area), 1);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("上海市上海市普陀区", text(form, R.id.addressedit));
		form.findViewById(R.id.save).performClick();
		Await.until("the saved address", () -> "修改地址成功".equals(dialogText()));
		press(AlertDialog.BUTTON_POSITIVE);
		// 444444 is the form's code after a successful edit or delete; the list reloads on it.
		assertEquals(444444, shadowOf(form).getResultCode());
		AddressBean saved = book().get(0);
		assertEquals(id, saved.getAddressid());
		assertEquals("李四 103101105 12345@qq.com", saved.getFullname() + " " + saved.getAreaid() + " " + saved.getEmail());

		shadowOf(list).receiveResult(edit, 444444, null);
		Await.until("the reloaded list", () -> "李四".equals(text(rows.getChildAt(0), R.id.name)));
	}

	@Test
	public void deleteAnAddressAfterConfirming() {
		seed("张三");
		openList(new Intent().putExtra("indexNum", 4), 1);
		AddressEditActivity form = editFirst();
		form.findViewById(R.id.deleteAddress).performClick();
		assertEquals("你确定要删除该地址吗？", dialogText());
		press(AlertDialog.BUTTON_POSITIVE);
		Await.until("the deletion", () -> "删除地址成功".equals(dialogText()));
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(444444, shadowOf(form).getResultCode());
		assertEquals(0, book().size());

		shadowOf(list).receiveResult(edit, 444444, null);
		Await.until("the emptied list", () -> "您还没有添加收货地址".equals(dialogText()));
		assertEquals(0, rows.getChildCount());
	}

	@Test
	public void aRefusedEditShowsTheServersReasonAndStays() {
		String id = seed("张三");
		openList(new Intent().putExtra("indexNum", 4), 1);
		AddressEditActivity form = editFirst();
		Await.until("the wheels", () -> text(form, R.id.addressedit).length() > 0);
		// Deleting the address behind the form's back makes the server refuse the save below.
		call(new AddressDeleteParse(), "method", "customer.deladdress", "userid", userId, "ID", id);
		// The first tap enters editing and the second sends the edit.
		form.findViewById(R.id.save).performClick();
		form.findViewById(R.id.save).performClick();
		Await.until("the refusal", () -> "地址不存在".equals(dialogText()));
		// On refusal the result stays RESULT_CANCELED and the form stays open.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(form).getResultCode());
		assertTrue(!form.isFinishing());
		// the edits stay for the next try
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		type(form, R.id.uerinfoedit, "李四");
		form.findViewById(R.id.save).performClick();
		Await.until("the second refusal", () -> "地址不存在".equals(dialogText()));
		assertEquals("李四", text(form, R.id.uerinfoedit));
	}

	@Test
	public void theFormRefusesBadFieldsWithoutSending() {
		AddressAddActivity form = open(AddressAddActivity.class, new Intent());
		// Each row breaks one field and gives the message expected for it.
		String[][] cases = { // name, address, mobile, email, post, message
				{ "Zhang", "朝阳路100号某某大厦", "13812345678", "zhang@example.com", "100020", "收货人姓名必须为中文！" },
				{ "张", "朝阳路100号某某大厦", "13812345678", "zhang@example.com", "100020", "收货人姓名最少2个汉字" },
				{ "张三", "朝阳路100号", "13812345678", "zhang@example.com", "100020", "收货地址不能少于8个字符" },
				{ "张三", "朝阳路100号某某大厦", "23812345678", "zhang@example.com", "100020", "请输入正确的手机号码" },
				{ "张三", "朝阳路100号某某大厦", "13812345678", "a@b", "100020", "请输入正确的邮箱地址" },
				{ "张三", "朝阳路100号某某大厦", "13812345678", "zhang@example.com", "10002", "邮编只能为六位" } };
		for (String[] c : cases) {
			int[] ids = { R.id.uerinfoedit, R.id.localedit, R.id.mobileedit, R.id.emailedit, R.id.posstedit };
			for (int i = 0; i < ids.length; i++)
				type(form, ids[i], c[i]);
			form.findViewById(R.id.save).performClick();
			assertEquals(c[5], dialogText());
			// The name field keeps an all-Han name such as 张, but is cleared for Zhang.
			assertEquals(c[0].matches("\\p{IsHan}+") ? c[0] : "", text(form, R.id.uerinfoedit));
			ShadowAlertDialog.getLatestAlertDialog().dismiss();
		}
		// None of the cases reached the server.
		assertEquals(0, book().size());
	}

	@Test
	public void theKeyboardHidesTheBottomBar() {
		// the soft keyboard shrinks the window, and closing it gives the height back
		AddressAddActivity form = open(AddressAddActivity.class, new Intent());
		View all = form.findViewById(R.id.all), bar = form.findViewById(R.id.bottom);
		// Halving the root view's height mimics the soft keyboard opening; idling lets the layout
		// listener react.
		all.getLayoutParams().height = all.getHeight() / 2;
		all.requestLayout();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, bar.getVisibility());
		all.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
		all.requestLayout();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, bar.getVisibility());
	}

	/** An address of the user in 上海市 浦东新区, through the API the form uses; its id. */
	private String seed(String name) {
		// Province, city and area use the codes for 上海市 浦东新区, the region the edit test expects the
		// wheels to preselect.
		return call(new AddAddressParse(), "method", "customer.addaddress", "userid", userId, "FullName", name,
				"Province", "103101", "City", "103101", "Area", "103101111", "Addressetail", "世纪大道100号某某大厦",
				"Mobile", "13812345678", "Email", "zhang@example.com", "Post", "200120").addressid;
	}

	/** A finger drag up the wheel by the given number of rows, slow enough not to fling. */
	private static void drag(WheelView wheel, int rows) {
		// Each row is 36 dp; at density 1.0 two rows move the finger 72 px, and the 1 s and 3 s
		// timestamps keep the speed low.
		int y = 200, dy = (int) (36 * wheel.getResources().getDisplayMetrics().density) * rows;
		wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, y, 0));
		wheel.onTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_MOVE, 50, y - dy, 0));
		wheel.onTouchEvent(MotionEvent.obtain(0, 3000, MotionEvent.ACTION_UP, 50, y - dy, 0));
	}

}
