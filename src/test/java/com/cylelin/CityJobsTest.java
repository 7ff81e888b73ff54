/*
 * Tests the city screen's three ways to a city: the phone's GSM cell, a network location fix when
 * that provider is on, and a pick from the list. Each of these three tests ends in
 * savesAndGoesHome. Cell and provider state are set on the shadow telephony and location services
 * before the activity is built, because the lookup starts during setup. CXShare holds the result:
 * the saved id and name are checked after save, and a city saved beforehand is shown on open.
 */
package com.cylelin;

import static com.cylelin.Jobs.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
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
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

/** The first-run city choice: the five cities, locating by the phone's cell tower, more cities. */
@RunWith(RobolectricTestRunner.class)
public class CityJobsTest {
	/**
	 * Reads the city that was saved, and for the last test writes one before the screen opens.
	 */
	private final CXShare share = CXShare.getInstance(RuntimeEnvironment.getApplication());

	@Before
	public void start() throws Exception {
		// The city lookups are answered by the local server started here.
		stubs.StubServer.start();
	}

	/** The phone is on a cell; the stand-in's data place cell 6175/10532 of network 460-00 in 上海. */
	private static void onCell(int lac, int cid) {
		TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		GsmCellLocation cell = new GsmCellLocation();
		cell.setLacAndCid(lac, cid);
		shadowOf(phone).setCellLocation(cell);
		// Operator 46000 is country code 460 with network 00; together with the lac and cid it
		// names the cell the lookup reports.
		shadowOf(phone).setNetworkOperator("46000");
	}

	private static CityActivity open() {
		// setup runs create, start and resume, so the lookup is under way when the caller starts
		// waiting.
		return Robolectric.buildActivity(CityActivity.class, new Intent()).setup().get();
	}

	private static String located(CityActivity city) {
		return ((TextView) city.findViewById(R.id.location_textview)).getText().toString();
	}

	private void savesAndGoesHome(CityActivity city, String id, String name) {
		// Save writes the chosen city's id and name together; the check joins them with one space.
		city.findViewById(R.id.save_button).performClick();
		assertEquals(id + " " + name, share.getCityId() + " " + share.getCityName());
		Intent home = shadowOf(city).getNextStartedActivity();
		assertEquals(IndexActivity.class.getName(), home.getComponent().getClassName());
		// Home is brought forward rather than created anew, and the intent carries this one flag
		// only.
		assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, home.getFlags());
		// The city screen finishes itself after saving.
		assertTrue(city.isFinishing());
	}

	@Test
	public void locatesTheCityByTheCellTowerAndSavesIt() {
		onCell(6175, 10532);
		CityActivity city = open();
		// The lookup is asynchronous, so the text is polled until the cell's city appears.
		Await.until("the location", () -> "上海市".equals(located(city)));
		savesAndGoesHome(city, "103101", "上海市");
	}

	/** Robolectric asks a dummy location service here; a phone answers what LocationManager says. */
	@Implements(Settings.Secure.class)
	public static class ProviderSettings extends ShadowSettings.ShadowSecure {
		@Implementation
		protected static boolean isLocationProviderEnabled(ContentResolver cr, String provider) {
			// The shadow LocationManager answers here, so setProviderEnabled in the test decides
			// what the app sees.
			return ((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
					.isProviderEnabled(provider);
		}
	}

	@Test
	@Config(shadows = ProviderSettings.class)
	public void withTheNetworkProviderOnTheFixIsGeocoded() {
		LocationManager places = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		// The provider is turned on before the screen is built, so setup registers for updates.
		shadowOf(places).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		ActivityController<CityActivity> screen = Robolectric.buildActivity(CityActivity.class, new Intent()).setup();
		CityActivity city = screen.get();
		// leaving the screen stops the lookup, and coming back starts it again
		Await.until("the lookup", () -> !shadowOf(places).getLocationUpdateListeners().isEmpty());
		screen.pause();
		// Pausing must leave no listener registered.
		assertTrue(shadowOf(places).getLocationUpdateListeners().isEmpty());
		screen.resume();
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		// These coordinates lie in Guangzhou, the city the geocoding must return.
		fix.setLatitude(23.13);
		fix.setLongitude(113.27);
		// The fix reaches only the listeners registered at that moment, and the resumed screen
		// registers asynchronously, so it is sent again on each poll.
		Await.until("the location request", () -> {
			shadowOf(places).simulateLocation(fix);
			return "广州市".equals(located(city));
		});
		savesAndGoesHome(city, "104104101", "广州市");
	}

	@Test
	public void anUnknownCellFailsAndTheUserPicksACity() {
		// Cell 1/1 is unknown, so the lookup fails and a dialog says so.
		onCell(1, 1);
		CityActivity city = open();
		Await.until("the failed location", () -> "定位失败,请手动选择城市".equals(dialogText()));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		// With no city chosen yet, save is refused with a dialog instead of leaving the screen.
		city.findViewById(R.id.save_button).performClick();
		assertEquals("请您选择城市", dialogText());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		ListView list = city.findViewById(R.id.city_list);
		// The list holds the five cities; row 4 is Guangzhou.
		assertEquals(5, list.getChildCount());
		list.performItemClick(list.getChildAt(4), 4, 4);
		// Idling the main looper runs what the click posted before the text is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("广州市", located(city));
		// The picked row's check mark becomes visible.
		assertEquals(View.VISIBLE, list.getChildAt(4).findViewById(R.id.nike_check).getVisibility());
		savesAndGoesHome(city, "104104101", "广州市");
	}

	@Test
	public void aSavedCityIsShownAndMoreCitiesOpens() {
		// A saved city shows at once, with no lookup to wait for.
		share.saveCity("101101", "北京市");
		CityActivity city = open();
		assertEquals("北京市", located(city));
		city.findViewById(R.id.morecity_button).performClick();
		assertEquals(MoreCityActivity.class.getName(),
				shadowOf(city).getNextStartedActivity().getComponent().getClassName());
	}
}
