/*
 * MoreCityActivity's full city list is tested under its two flags; the list has letter header rows
 * between the cities. open builds the screen and waits for rows to arrive from the stub server.
 * tap clicks a row and drains the main looper so the selection and check mark update, and row
 * reads a child's city name. After save, flag 0 writes the city to CXShare and starts
 * IndexActivity, while flag 1 puts it in the result intent and leaves CXShare untouched.
 */
package com.cylelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cylelin.tools.CXShare;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The full city list: save the city and go home (flag 0), or hand it back to the caller (flag 1). */
@RunWith(RobolectricTestRunner.class)
public class MoreCityJobsTest {
	private final CXShare share = CXShare.getInstance(RuntimeEnvironment.getApplication());
	/**
	 * Both fields are set again by open, once per test.
	 */
	private MoreCityActivity screen;
	private ListView list;

	@Before
	public void start() throws Exception {
		stubs.StubServer.start();
	}

	/**
	 * The list fills in the background, so there are no children to read or tap until the wait
	 * ends.
	 */
	private void open(int flag) {
		screen = Robolectric.buildActivity(MoreCityActivity.class, new Intent().putExtra("flag", flag)).setup().get();
		list = screen.findViewById(R.id.morecity_listview);
		Await.until("the city list", () -> list.getChildCount() > 0);
	}

	/**
	 * This indexes by child, which matches the list position only while the list is scrolled to
	 * its top.
	 */
	private String row(int child) {
		return ((TextView) list.getChildAt(child).findViewById(R.id.cityname_textview)).getText().toString();
	}

	private void tap(int position) {
		list.performItemClick(list.getChildAt(position), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void flagZeroSavesTheCityAndGoesHome() {
		open(0);
		// Position 0 is the letter header; position 1 is the first city under it.
		assertEquals("A", row(0));
		tap(1);
		assertEquals("阿坝藏族羌族自治州", row(1));
		// The tapped row now shows its check mark.
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.nike_check).getVisibility());
		screen.findViewById(R.id.save_button).performClick();
		assertEquals("105101119 阿坝藏族羌族自治州", share.getCityId() + " " + share.getCityName());
		Intent home = shadowOf(screen).getNextStartedActivity();
		assertEquals(IndexActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void flagOneReturnsTheCityToItsCaller() {
		open(1);
		tap(1);
		screen.findViewById(R.id.save_button).performClick();
		// With flag 1 the caller gets the city id and name as result extras, with result code 0,
		// while the stored city id stays "".
		assertEquals(0, shadowOf(screen).getResultCode());
		Intent result = shadowOf(screen).getResultIntent();
		assertEquals("105101119 阿坝藏族羌族自治州", result.getStringExtra("cityId") + " " + result.getStringExtra("cityName"));
		assertEquals("", share.getCityId());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aLetterRowIsNoChoice() {
		open(0);
		// Tapping a letter header selects no city, so save only alerts and nothing is stored.
		tap(0);
		screen.findViewById(R.id.save_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您还没有选择城市", shadowOf(alert).getMessage().toString());
		assertEquals("", share.getCityId());
	}

	@Test
	public void theLetterStripJumpsToTheLettersRow() {
		open(1);
		View strip = screen.findViewById(R.id.zimu_imageView);
		// band is one letter's height on the strip in pixels, the given dp size times density. A
		// touch at 23.5 bands lands mid-band at index 23, and at 19.5 at index 19; counting A as
		// 0, those are X and T, the letters the top row must then show.
		float band = 13.807693f * screen.getResources().getDisplayMetrics().density;
		strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, band * 23.5f, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("X", row(0));
		strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, band * 19.5f, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("T", row(0));
	}
}
