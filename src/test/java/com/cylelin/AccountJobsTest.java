/*
 * Drives the account screens under Robolectric against the stub server, which is started before
 * each test, clicking views and reading their text through the Jobs helpers. Each test starts
 * signed in as 10001/zhangsan through CXShare. It opens an activity, waits with Await for its
 * data, acts, and checks dialogs, started activities and the saved login. Some tests change server
 * data, such as profile fields or the password, or register and sign in as another user, so what
 * they check rests on the stub's answers to these requests.
 */
package com.cylelin;

import static com.cylelin.Jobs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;

import com.cylelin.json.RegisterParse;
import com.cylelin.tools.CXShare;
import com.cylelin.tools.Constant;
import com.cylelin.tools.Tools;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The account page and the screens it opens: profile, password, points exchange; logout. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	/**
	 * One CXShare per application holds the login that the screens read; tests change it to switch
	 * users or to drop the login.
	 */
	private final CXShare share = CXShare.getInstance(RuntimeEnvironment.getApplication());

	@Before
	public void start() throws Exception {
		stubs.StubServer.start();
		// Runs after the server starts, so every test begins signed in as this user, whatever the
		// previous test left behind.
		share.saveLogin("10001", "zhangsan");
	}

	/**
	 * The class name of the last activity that a click asked to start, read from Jobs.started().
	 */
	private static String startedClass() {
		return started().getComponent().getClassName();
	}

	@Test
	public void accountPageShowsTheSummaryAndItsRowsOpenTheirScreens() {
		AcountInfoActivity account = open(AcountInfoActivity.class, new Intent());
		// The welcome text filling in shows that the summary request has come back; without this
		// wait the assertions below would read empty views.
		Await.until("the summary", () -> text(account, R.id.wel_value).length() > 0);
		assertEquals("zhangsan", text(account, R.id.username_value));
		// One joined string checks level, points, total spent and order count at once: a new
		// member with no orders.
		assertEquals("普通会员 0 ￥0.00 0", text(account, R.id.level_value) + " " + text(account, R.id.point_value) + " "
				+ text(account, R.id.total_value) + " " + text(account, R.id.number_value));

		int[] rows = { R.id.singleInfo_layout, R.id.orderlist_layout, R.id.passwordedit_layout, R.id.addressedit_layout,
				R.id.activatediscount_layout, R.id.favorite_layout };
		Class<?>[] screens = { SingleInfoActivity.class, OrderListActivity.class, PasswordEditActivity.class,
				AddressListActivity.class, AccountDiscountActivity.class, FavoriteActivity.class };
		// rows and screens are parallel arrays, so clicking rows[i] must start screens[i].
		for (int i = 0; i < rows.length; i++) {
			account.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), startedClass());
		}
		account.findViewById(R.id.pointexchange_layout).performClick();
		// Unlike the other screens, the points screen is opened from the intent just started, so
		// the test can check that its back button finishes it.
		PointExchangeActivity points = open(PointExchangeActivity.class, started());
		points.findViewById(R.id.back_button).performClick();
		assertTrue(points.isFinishing());
	}

	@Test
	public void logoutClearsTheLoginAndOpensLogin() {
		AcountInfoActivity account = open(AcountInfoActivity.class, new Intent());
		account.findViewById(R.id.eixt_Button).performClick();
		// Logout asks for confirmation first; only the positive button clears the login.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(LoginActivity.class.getName(), startedClass());
		assertFalse(share.isLogin());
		assertTrue(account.isFinishing());
	}

	@Test
	public void profileLoadsAndItsEditsAreSaved() {
		SingleInfoActivity info = open(SingleInfoActivity.class, new Intent());
		Await.until("the profile", () -> text(info, R.id.sex_edittext).length() > 0);
		assertEquals("zhangsan 男 13812345678", text(info, R.id.username_textview) + " " + text(info, R.id.sex_edittext)
				+ " " + text(info, R.id.mobile_edittext));

		info.findViewById(R.id.edit_button).performClick();
		type(info, R.id.name_edittext, "张三");
		type(info, R.id.likename_edittext, "三儿");
		info.findViewById(R.id.sex_edittext).performClick();
		// Item 1 of the sex chooser is the entry that the reloaded profile shows as 女.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		info.findViewById(R.id.birthday_edittext).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so 4 is May and the saved birthday reads 1990.5.17.
		picker.updateDate(1990, 4, 17);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		// Lets the date listener's posted work fill the birthday field before the next field is
		// typed.
		shadowOf(Looper.getMainLooper()).idle();
		type(info, R.id.phone_edittext, "010-1234567");
		// The same button that opened editing now submits the edit.
		info.findViewById(R.id.edit_button).performClick();
		assertEquals("修改成功", alert());

		// A fresh activity reloads the profile from the server, which shows the edit was stored
		// and not only displayed.
		SingleInfoActivity again = open(SingleInfoActivity.class, new Intent());
		Await.until("the profile", () -> text(again, R.id.name_edittext).length() > 0);
		assertEquals("张三 三儿 女 1990.5.17 13812345678 010-1234567", text(again, R.id.name_edittext) + " "
				+ text(again, R.id.likename_edittext) + " " + text(again, R.id.sex_edittext) + " "
				+ text(again, R.id.birthday_edittext) + " " + text(again, R.id.mobile_edittext) + " "
				+ text(again, R.id.phone_edittext));
	}

	@Test
	public void aRefusedProfileEditTurnsBackToTheSavedValues() {
		// Registers a new user through the same request path the app uses; a return of 1 means the
		// reply parsed as success and carries the new user id.
		ArrayList<BasicNameValuePair> post = Tools.getPostData(RuntimeEnvironment.getApplication());
		post.add(new BasicNameValuePair("method", "customer.reg"));
		post.add(new BasicNameValuePair("username", "zhaoliu"));
		post.add(new BasicNameValuePair("password", "abcdef"));
		post.add(new BasicNameValuePair("Email", "zhaoliu@example.com"));
		RegisterParse reg = new RegisterParse();
		assertEquals(1, Tools.requestToParse(RuntimeEnvironment.getApplication(), null, post, reg, false, null));
		share.saveLogin(reg.getUserId(), "zhaoliu");

		SingleInfoActivity info = open(SingleInfoActivity.class, new Intent());
		Await.until("the profile", () -> text(info, R.id.sex_edittext).length() > 0);
		info.findViewById(R.id.edit_button).performClick();
		type(info, R.id.name_edittext, "赵六");
		// This mobile number already belongs to zhangsan, so the server refuses the edit.
		type(info, R.id.mobile_edittext, "13812345678");
		info.findViewById(R.id.edit_button).performClick();
		assertEquals("该手机号已被其他账户使用", alert());
		// The new user has no saved name or mobile, so turning back to saved values leaves both
		// fields empty.
		assertEquals("", text(info, R.id.name_edittext) + text(info, R.id.mobile_edittext));
	}

	@Test
	public void aProfileThatFailedToLoadCanStillBeEditedAndRefused() {
		// Signs in as the first entry of Jobs.user(), with an empty name.
		share.saveLogin(Jobs.user()[0], "");
		String api = Constant.API_URL;
		// Port 1 makes the profile request fail; the old URL is kept because API_URL is static and
		// shared by later requests and tests.
		Constant.API_URL = "http://127.0.0.1:1/api";
		SingleInfoActivity info = open(SingleInfoActivity.class, new Intent());
		// Consumes the load failure's dialog before the URL is restored, so the later save reaches
		// the server.
		alert();
		Constant.API_URL = api;
		info.findViewById(R.id.edit_button).performClick();
		info.findViewById(R.id.birthday_edittext).performClick();
		type(info, R.id.mobile_edittext, "13812345678");
		info.findViewById(R.id.edit_button).performClick();
		assertEquals("该手机号已被其他账户使用", alert());
	}

	@Test
	public void newPasswordLogsInAndTheOldOneMustMatch() {
		PasswordEditActivity edit = open(PasswordEditActivity.class, new Intent());
		// The repeated password differs, so the local check fails before the wrong old password
		// 1234567 is ever sent.
		type(edit, R.id.oldpassword_EditText, "1234567");
		type(edit, R.id.newpassword_EditText, "654321");
		type(edit, R.id.repassword_EditText, "654322");
		edit.findViewById(R.id.save_button).performClick();
		assertEquals("两次输入的密码不一致", alert());
		type(edit, R.id.repassword_EditText, "654321");
		edit.findViewById(R.id.save_button).performClick();
		// With matching new passwords the request reaches the server, which rejects the old
		// password.
		assertEquals("原密码错误", alert());

		type(edit, R.id.oldpassword_EditText, "123456");
		edit.findViewById(R.id.save_button).performClick();
		// A successful change returns to the account page and closes this screen.
		assertEquals(AcountInfoActivity.class.getName(), startedClass());
		assertTrue(edit.isFinishing());

		// Signing out and logging in through the form shows that the server now refuses 123456 and
		// accepts 654321.
		share.clearLogin();
		LoginActivity login = open(LoginActivity.class, new Intent().putExtra("flag", 0));
		login.findViewById(R.id.loginbynor).performClick();
		type(login, R.id.username_edittext, "zhangsan");
		type(login, R.id.password_edittext, "123456");
		login.findViewById(R.id.login_submit).performClick();
		assertEquals("用户名或密码错误", alert());
		type(login, R.id.password_edittext, "654321");
		login.findViewById(R.id.login_submit).performClick();
		Await.until("the login", () -> share.isLogin());
	}

	@Test
	public void withoutALoginProfileAndPasswordOpenLogin() {
		share.clearLogin();
		// Without a login, each of these screens sends the user to LoginActivity instead of
		// loading.
		open(SingleInfoActivity.class, new Intent());
		assertEquals(LoginActivity.class.getName(), startedClass());
		open(PasswordEditActivity.class, new Intent());
		assertEquals(LoginActivity.class.getName(), startedClass());
	}

	@Test
	public void anAccountTheServerRefusesIsShownItsReason() {
		// The server does not know this id, so both the summary and the profile show its refusal
		// message.
		share.saveLogin("99999", "nobody");
		open(AcountInfoActivity.class, new Intent());
		assertEquals("用户不存在", alert());
		open(SingleInfoActivity.class, new Intent());
		assertEquals("用户不存在", alert());
	}
}
