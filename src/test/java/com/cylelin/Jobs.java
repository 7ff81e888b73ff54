package com.cylelin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.cylelin.json.AddAddressParse;
import com.cylelin.json.BaseParse;
import com.cylelin.json.PassWordEditParse;
import com.cylelin.tools.Tools;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The checkout job tests' common steps: the stand-in's API called as the app calls it, and going from screen to screen. */
final class Jobs {
	static final String[] GUANGZHOU = { "104104", "104104101", "104104101101" }, HEBEI = { "101103", "101103101", "101103101101" };

	private Jobs() {
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static PassWordEditParse call(String... kv) {
		return call(new PassWordEditParse(), kv);
	}

	static <T extends BaseParse> T call(T reply, String... kv) {
		ArrayList<BasicNameValuePair> post = Tools.getPostData(app());
		for (int i = 0; i < kv.length; i += 2)
			post.add(new BasicNameValuePair(kv[i], kv[i + 1]));
		Tools.requestToParse(app(), null, post, reply, false, null);
		return reply;
	}

	/** A new account (password 123456) with one address in each region given: its id, name and last address id. */
	static String[] user(String[]... regions) {
		String name = "n" + System.nanoTime() % 1000000000;
		String id = call("method", "customer.reg", "username", name, "password", "123456", "Email", name + "@a.cn").getUserId();
		String[] user = { id, name, "" };
		for (String[] r : regions)
			user[2] = call(new AddAddressParse(), "method", "customer.addaddress", "userid", id, "FullName", "张三", "Province",
					r[0], "City", r[1], "Area", r[2], "Addressetail", "天河路1号", "Post", "510000", "Mobile", "13800000000",
					"Email", "", "Phone", "").addressid;
		return user;
	}

	/** The next screen the app starts, once it has. */
	static Intent started() {
		Intent[] i = new Intent[1];
		Await.until("a screen to start", () -> (i[0] = shadowOf(app()).getNextStartedActivity()) != null);
		return i[0];
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
		return (T) Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
				intent).setup().get();
	}

	/** Hands what a screen opened for a result set back to the screen that opened it. */
	static void back(Activity from, Activity to, Intent request) {
		shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The message of the alert the app showed last, which the user then closes; "" before any. */
	static String alert() {
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		if (shown == null)
			return "";
		shown.dismiss();
		return String.valueOf(shadowOf(shown).getMessage());
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
