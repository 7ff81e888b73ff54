package com.cylelin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app the way its host runs it: WelcomeActivity under Robolectric against the stand-in
 * server, printing each screen it reaches. Not part of the test run; README gives its command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		// The server has to be up before setup() runs WelcomeActivity's onCreate, since that
		// screen starts its requests from there.
		stubs.StubServer.start();
		Activity screen = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		print(screen);
		// After WelcomeActivity comes either CityActivity, which needs input, or the home page
		// directly; both paths end on the home page.
		screen = next(screen);
		if (screen instanceof CityActivity) {
			print(screen);
			// first run: the user closes the location dialog, picks the first city and saves it
			if (ShadowAlertDialog.getLatestAlertDialog() != null)
				ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			ListView list = screen.findViewById(R.id.city_list);
			// This clicks the first child, so the city list must already have at least one row
			// laid out; getChildAt(0) is null on an empty list.
			list.performItemClick(list.getChildAt(0), 0, 0);
			shadowOf(Looper.getMainLooper()).idle();
			print(screen);
			screen.findViewById(R.id.save_button).performClick();
			screen = next(screen);
		}
		// This is a final copy so the lambda can capture it, because screen is reassigned above.
		final Activity index = screen;
		// The home page counts as loaded once recommendGallery has a child. Await gives up after
		// 20 seconds.
		Await.until("the home page's data", () -> ((ViewGroup) index.findViewById(R.id.recommendGallery)).getChildCount() > 0);
		print(index);
	}

	/** Runs the app until the screen starts another one, and starts that. */
	private static Activity next(Activity from) throws Exception {
		Intent intent;
		// Robolectric records started screens without launching them. This polls until one is
		// recorded: 100 ms of looper time, then 20 ms of real time for background threads.
		// getNextStartedActivity removes what it returns.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) == null) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		// The recorded class is built with the same intent, so its extras reach the new screen.
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
				intent).setup().get();
	}

	private static void print(Activity screen) {
		List<String> texts = new ArrayList<>();
		collect(screen.getWindow().getDecorView(), texts);
		System.out.println("== " + screen.getClass().getName() + ": " + String.join(" | ", texts));
		// The latest dialog may already be dismissed, so only a showing one is printed.
		if (ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing())
			System.out.println("   dialog: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	private static void collect(View v, List<String> texts) {
		// An invisible view hides its whole subtree, so none of its texts are collected.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).length() > 0)
			texts.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), texts);
	}
}
