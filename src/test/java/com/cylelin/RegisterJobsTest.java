/*
 * Drives registration by name and by mobile number against the stub server, reaching the register
 * screen through the login screen. register opens the login screen with a flag, follows the path
 * for the chosen tab and opens the register screen from the intent the login screen started. form
 * types the four fields and submits them. With flag 2 a successful registration opens the account
 * screen, and with flag 1 it opens the checkout screen. stopCountdown clears the static countdown
 * after each test, so the next test can ask for a check code again.
 */
package com.cylelin;

import static com.cylelin.Jobs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.cylelin.tools.CXShare;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** RegisterActivity's jobs, opened from the login screen as the app opens it, and its treaty link. */
@RunWith(RobolectricTestRunner.class)
public class RegisterJobsTest {
	/**
	 * Reads the login and user name that a registration saves.
	 */
	private final CXShare share = CXShare.getInstance(RuntimeEnvironment.getApplication());

	@Before
	public void start() throws Exception {
		stubs.StubServer.start();
	}

	/** The check code's countdown lives in static fields for 60 s: each test starts without it. */
	@After
	public void stopCountdown() {
		// The timer is cancelled before its fields are cleared, so a scheduled tick cannot run
		// into the next test.
		if (Coo8Application.registerTimer != null)
			Coo8Application.registerTimer.cancel();
		Coo8Application.registerTimer = null;
		Coo8Application.registerTicks = 0;
		Coo8Application.registerTimerRunning = false;
	}

	/** The register screen as the login screen (with this flag) opens it from one of its two tabs. */
	private static RegisterActivity register(int flag, boolean byMobile) {
		LoginActivity login = open(LoginActivity.class, new Intent().putExtra("flag", flag));
		// The mobile tab has its own register link. For the other tab, loginbynor is tapped first
		// and then goto_register.
		login.findViewById(byMobile ? R.id.ph_goto_register : R.id.loginbynor).performClick();
		if (!byMobile)
			login.findViewById(R.id.goto_register).performClick();
		Intent intent = started();
		assertEquals(RegisterActivity.class.getName(), intent.getComponent().getClassName());
		return open(RegisterActivity.class, intent);
	}

	private static void form(RegisterActivity screen, String name, String email, String password, String repeat) {
		type(screen, R.id.username_edittext, name);
		type(screen, R.id.email_edittext, email);
		type(screen, R.id.password_edittext, password);
		type(screen, R.id.repassword_edittext, repeat);
		screen.findViewById(R.id.register_submit_button).performClick();
	}

	@Test
	public void registeringByNameLogsTheNewUserInAndOpensTheAccount() {
		RegisterActivity screen = register(2, false);
		form(screen, "lisi_01", "lisi@example.com", "abcdef", "abcdef");
		assertEquals(AcountInfoActivity.class.getName(), started().getComponent().getClassName());
		assertTrue(screen.isFinishing());
		// Registering also finishes the login screen that opened it, reached through its static
		// instance.
		assertTrue(LoginActivity.instance.isFinishing());
		assertEquals("lisi_01", share.getUserName());

		// the stand-in now holds the user: its name is taken
		share.clearLogin();
		// The server kept the user registered above, so the same name is refused and no login is
		// saved.
		form(register(2, false), "lisi_01", "lisi2@example.com", "abcdef", "abcdef");
		assertEquals("用户名已存在", alert());
		assertFalse(share.isLogin());
	}

	@Test
	public void registeringByMobileWithTheCheckCodeGoesOnToCheckout() throws Exception {
		RegisterActivity screen = register(1, true);
		type(screen, R.id.ph_num_edittext, "13700000001");
		screen.findViewById(R.id.register_yanzheng_button).performClick();
		assertEquals("获取验证码成功,请查收短消息", alert());
		type(screen, R.id.ph_jiaoyan_edittext, checkCode(screen));
		screen.findViewById(R.id.register_submit_button).performClick();
		assertEquals(DealCentreActivity.class.getName(), started().getComponent().getClassName());
		assertEquals("13700000001", share.getUserName());
	}

	@Test
	public void theFormAndTheStandInRefuseBadInput() {
		RegisterActivity screen = register(2, false);
		type(screen, R.id.username_edittext, "wang");
		type(screen, R.id.username_edittext, "wang wu!");
		// The field rejects "wang wu!" as a whole and keeps the last accepted text.
		assertEquals("wang", text(screen, R.id.username_edittext));
		form(screen, "wangwu", "wangwu@example.com", "abcdef", "abcdeg");
		assertEquals("两次输入的密码不一致", alert());

		// Switches to the mobile tab. The number 13812345678 is already registered on the server.
		screen.findViewById(R.id.registerbyph).performClick();
		type(screen, R.id.ph_num_edittext, "13812345678");
		screen.findViewById(R.id.register_yanzheng_button).performClick();
		assertEquals("该手机号已注册", alert());
		assertFalse(share.isLogin());
	}

	@Test
	public void theTreatyLinkOpensTheTreaty() {
		// Opened from the mobile tab, the screen's treaty link must still start TreatyActivity.
		register(2, true).findViewById(R.id.check_text02).performClick();
		Intent intent = started();
		assertEquals(TreatyActivity.class.getName(), intent.getComponent().getClassName());
		TreatyActivity treaty = open(TreatyActivity.class, intent);
		treaty.findViewById(R.id.back_button).performClick();
		assertTrue(treaty.isFinishing());
	}
}
