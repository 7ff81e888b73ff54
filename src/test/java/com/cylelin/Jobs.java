package com.cylelin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cylelin.json.AddAddressParse;
import com.cylelin.json.BaseParse;
import com.cylelin.json.CheckcodeParse;
import com.cylelin.json.PassWordEditParse;
import com.cylelin.tools.Tools;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The job tests' common steps: open a screen, type, read what it starts or alerts, hand results back,
 * and call the stand-in's API as the app calls it.
 */
final class Jobs {
	/**
	 * Each array holds a province, a city and an area id, in the order user() posts them.
	 */
	static final String[] GUANGZHOU = { "104104", "104104101", "104104101101" }, HEBEI = { "101103", "101103101", "101103101101" };

	private Jobs() {
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static PassWordEditParse call(String... kv) {
		// A PassWordEditParse is the default reply when the caller's answer needs nothing more
		// specific.
		return call(new PassWordEditParse(), kv);
	}

	static <T extends BaseParse> T call(T reply, String... kv) {
		// The post starts with the app's common fields. The pairs given are appended as name,
		// value, name, value; an odd count throws ArrayIndexOutOfBounds.
		ArrayList<BasicNameValuePair> post = Tools.getPostData(app());
		for (int i = 0; i < kv.length; i += 2)
			post.add(new BasicNameValuePair(kv[i], kv[i + 1]));
		// The request must succeed and return 1, so a failed call fails the test here instead of
		// returning an empty reply.
		assertEquals(1, Tools.requestToParse(app(), null, post, reply, false, null));
		return reply;
	}

	/** A new account (password 123456) with one address in each region given: its id, name and last address id. */
	static String[] user(String[]... regions) {
		// The name is "n" plus at most nine digits, and is distinct per call within a run, so
		// registrations never collide.
		String name = "n" + System.nanoTime() % 1000000000;
		String id = call("method", "customer.reg", "username", name, "password", "123456", "Email", name + "@a.cn").getUserId();
		// The third element stays "" when no region is given; otherwise it holds the id of the
		// last address added.
		String[] user = { id, name, "" };
		for (String[] r : regions)
			user[2] = call(new AddAddressParse(), "method", "customer.addaddress", "userid", id, "FullName", "张三", "Province",
					r[0], "City", r[1], "Area", r[2], "Addressetail", "天河路1号", "Post", "510000", "Mobile", "13800000000",
					"Email", "", "Phone", "").addressid;
		return user;
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
		// The screen class is taken from the intent's component. The cast to T is unchecked, so a
		// wrong T fails at the caller with a ClassCastException.
		return (T) Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
				intent).setup().get();
	}

	/** Hands what a screen opened for a result set back to the screen that opened it. */
	static void back(Activity from, Activity to, Intent request) {
		// The result code and data are read from the screen that set them and delivered to the
		// screen that asked.
		shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The message of the alert on screen, left open; null when none shows. */
	static String dialogText() {
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// A dialog that was dismissed counts as none showing.
		return d == null || !d.isShowing() ? null : String.valueOf(shadowOf(d).getMessage());
	}

	/** Presses a button of the alert on screen. */
	static void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(AdapterView<?> list, int position) {
		// The position is passed as the row id as well.
		list.performItemClick(list.getChildAt(position), position, position);
	}

	/** The message of the alert the app showed last, which the user then closes; "" before any. */
	static String lastAlert() {
		// Does not wait, so it can be polled inside Await.until. It keeps returning the same
		// message until a new alert appears.
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		if (shown == null)
			return "";
		shown.dismiss();
		return String.valueOf(shadowOf(shown).getMessage());
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The next screen started, once background work has started one. */
	static Intent started() {
		// The array lets the lambda keep the intent it took, since each read removes it from the
		// queue.
		Intent[] next = new Intent[1];
		Await.until("a screen to start",
				() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The message of the alert shown next, which is then closed. */
	static String alert() {
		// The alert must be showing, because a dismissed one stays "latest". After the dismiss
		// below, the next call waits for a new alert.
		Await.until("an alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.dismiss();
		return shadowOf(dialog).getMessage().toString();
	}

	/** The check code the screen fetched (the one the user gets by SMS). */
	static String checkCode(Activity screen) throws Exception {
		// getDeclaredField looks only at the screen's own class, not its superclasses. The field
		// is read directly because the code is never shown on screen.
		Field f = screen.getClass().getDeclaredField("mCheckcodeParse");
		f.setAccessible(true);
		return ((CheckcodeParse) f.get(screen)).code;
	}
}
