/*
 * LoginActivity is tested against the stub server, which is started before each test. Each test
 * drives the screen with the Jobs helpers (open, type, alert, started) and then checks three
 * things: which screen starts next, whether the login screen finishes, and what CXShare holds
 * afterwards. The "flag" extra decides where a good login goes: 2 leads to the account page, 1 to
 * checkout, and 0 only closes the screen. After each test the check-code countdown fields on
 * Coo8Application are reset, so one test's code request cannot leave state for the next.
 */
package com.cylelin;

import static com.cylelin.Jobs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cylelin.tools.CXShare;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** LoginActivity's jobs, and the toolbar's account tab that opens it. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
	/**
	 * The login store, read back to see whose login the screen saved.
	 */
	private final CXShare share = CXShare.getInstance(RuntimeEnvironment.getApplication());

	@Before
	public void start() throws Exception {
		stubs.StubServer.start();
	}

	/** The check code's countdown lives in static fields for 60 s: each test starts without it. */
	@After
	public void stopCountdown() {
		// The null check covers tests that never asked for a code; cancelling first stops pending
		// ticks before the fields are cleared.
		if (Coo8Application.loginTimer != null)
			Coo8Application.loginTimer.cancel();
		Coo8Application.loginTimer = null;
		Coo8Application.loginTicks = 0;
		Coo8Application.loginTimerRunning = false;
	}

	@Test
	public void accountTabOpensLoginAndALoginByNameOpensTheAccount() {
		// While logged out, the account tab opens LoginActivity with flag 2; the same tab is
		// pressed again at the end, once the login is saved.
		open(PointExchangeActivity.class, new Intent()).findViewById(R.id.account).performClick();
		Intent intent = started();
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(2, intent.getIntExtra("flag", -1));

		LoginActivity login = open(LoginActivity.class, intent);
		// The other tests type into the mobile fields without switching, so this click is what
		// brings up the name and password form.
		login.findViewById(R.id.loginbynor).performClick();
		type(login, R.id.username_edittext, "zhangsan");
		type(login, R.id.password_edittext, "123456");
		login.findViewById(R.id.login_submit).performClick();
		// With flag 2, a good login starts AcountInfoActivity and finishes the login screen.
		assertEquals(AcountInfoActivity.class.getName(), started().getComponent().getClassName());
		assertTrue(login.isFinishing());
		assertEquals("10001", share.getUserId());
		assertEquals("zhangsan", share.getUserName());

		open(PointExchangeActivity.class, new Intent()).findViewById(R.id.account).performClick();
		assertEquals(AcountInfoActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void loginByMobileWithTheCheckCodeGoesOnToCheckout() throws Exception {
		LoginActivity login = open(LoginActivity.class, new Intent().putExtra("flag", 1));
		type(login, R.id.ph_num_edittext, "13812345678");
		// checkCode reads the code the screen stored in its mCheckcodeParse field after a
		// successful fetch.
		login.findViewById(R.id.ph_login_jiaoyan).performClick();
		assertEquals("获取校验码成功，请查收短信息", alert());
		String code = checkCode(login);

		// Whatever the real code is, a different six digits is typed: 000001 if the code is
		// 000000, otherwise 000000, so this submit is always refused.
		type(login, R.id.ph_jiaoyan_edittext, code.equals("000000") ? "000001" : "000000");
		login.findViewById(R.id.ph_login_submit).performClick();
		assertEquals("验证码错误,请重新输入", alert());
		type(login, R.id.ph_jiaoyan_edittext, code);
		login.findViewById(R.id.ph_login_submit).performClick();
		// With flag 1 the login goes on to DealCentreActivity.
		assertEquals(DealCentreActivity.class.getName(), started().getComponent().getClassName());
		assertEquals("10001", share.getUserId());
	}

	@Test
	public void aWrongPasswordIsRefusedAndFlag0OnlyCloses() {
		LoginActivity login = open(LoginActivity.class, new Intent().putExtra("flag", 0));
		login.findViewById(R.id.loginbynor).performClick();
		type(login, R.id.username_edittext, "zhangsan");
		type(login, R.id.password_edittext, "1234567");
		login.findViewById(R.id.login_submit).performClick();
		// The refusal saves nothing and leaves the screen open for another try.
		assertEquals("用户名或密码错误", alert());
		assertFalse(share.isLogin());
		assertFalse(login.isFinishing());

		type(login, R.id.password_edittext, "123456");
		login.findViewById(R.id.login_submit).performClick();
		// The login runs in the background, so the test waits; flag 0 only finishes the screen,
		// which is why no next activity was started.
		Await.until("the login", () -> login.isFinishing());
		assertEquals("10001", share.getUserId());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void anUnknownMobileGetsNoCodeAndNoCodeNoLogin() {
		// No flag extra at all.
		LoginActivity login = open(LoginActivity.class, new Intent());
		type(login, R.id.ph_num_edittext, "13900000000");
		// A number the server does not know gets no code, so the submit after it is refused before
		// any login is tried.
		login.findViewById(R.id.ph_login_jiaoyan).performClick();
		assertEquals("该手机号尚未注册", alert());
		login.findViewById(R.id.ph_login_submit).performClick();
		assertEquals("请先获取验证码", alert());
		assertFalse(share.isLogin());
	}
}
