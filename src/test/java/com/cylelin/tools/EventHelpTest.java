package com.cylelin.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.cylelin.Await;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubs.StubServer;
import stubs.YekStub;
import yek.statistics.envent.AppExitEvent;

@RunWith(RobolectricTestRunner.class)
public class EventHelpTest {

	/** Pages and actions with an id reach the server as events (id page fields); unknown names send none. */
	@Test
	public void pagesAndActionsReachTheServer() throws Exception {
		StubServer.start();
		Context app = RuntimeEnvironment.getApplication();
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		EventHelp.setInstance(app, "shop", "1.1.2", "7", "7", false);
		EventHelp.eventStartApp(activity, "1.1.2");
		EventHelp.eventDirect(activity, "电视", "com.cylelin.searchProductListActivity");
		EventHelp.setPreviousActivitytId(activity, "com.cylelin.searchProductListActivity");
		EventHelp.eventDirect(activity, "", "com.cylelin.categoryProductListActivity");
		EventHelp.eventDirect(activity, "", "com.cylelin.FavoriteActivity");
		EventHelp.eventClick(activity, "销量", "SequenceChange");
		EventHelp.eventClick(activity, "", "NoSuchAction");
		EventHelp.eventClick(activity, "7|1");
		EventHelp.eventExitApp(activity, AppExitEvent.App_ExitNormal);

		Await.until("six events", () -> YekStub.events.size() >= 6);
		String sign = app.getSharedPreferences("sdk_statistics", 0).getString("userSign", null);
		List<String> got = new ArrayList<>();
		for (YekStub.Record r : YekStub.events) {
			got.add(r.id + " " + r.page + " " + r.fields);
			assertEquals(sign, r.userSign);
			assertTrue(Math.abs(r.time - System.currentTimeMillis() / 1000) < 60);
		}
		Collections.sort(got);
		assertEquals(Arrays.asList("1 0 [1, 1.1.2]", "2 9 [1]", "4 9 [0, 7|1]", "4 9 [111, 销量]",
				"6 0 [10, 0, 电视]", "6 10 [9, 0, ]"), got);
	}
}
