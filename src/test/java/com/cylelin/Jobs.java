package com.cylelin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.cylelin.json.CheckcodeParse;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Test helper for the account screens' jobs: open a screen, type, and read what it starts or alerts. */
final class Jobs {
	private Jobs() {
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The next screen started, once background work has started one. */
	static Intent started() {
		Intent[] next = new Intent[1];
		Await.until("a screen to start",
				() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The message of the alert shown next, which is then closed. */
	static String alert() {
		Await.until("an alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.dismiss();
		return shadowOf(dialog).getMessage().toString();
	}

	/** The check code the screen fetched (the one the user gets by SMS). */
	static String checkCode(Activity screen) throws Exception {
		Field f = screen.getClass().getDeclaredField("mCheckcodeParse");
		f.setAccessible(true);
		return ((CheckcodeParse) f.get(screen)).code;
	}
}
