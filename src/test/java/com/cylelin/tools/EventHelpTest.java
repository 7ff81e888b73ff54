/*
 * Runs under Robolectric against the stub server and checks that EventHelp, once given its
 * instance settings, sends nothing for a page or click whose name is empty, while a named click
 * reaches YekStub, whose list of recorded events the test polls and reads.
 */
package com.cylelin.tools;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;

import com.cylelin.Await;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServer;
import stubs.YekStub;

@RunWith(RobolectricTestRunner.class)
public class EventHelpTest {

	/** A page or action name with no id sends no event; the action sent after them is the only one to arrive. */
	@Test
	public void aNameWithNoIdSendsNothing() throws Exception {
		StubServer.start();
		Context app = RuntimeEnvironment.getApplication();
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		EventHelp.setInstance(app, "shop", "1.1.2", "7", "7", false);
		EventHelp.eventDirect(activity, "", "com.cylelin.FavoriteActivity");
		EventHelp.eventClick(activity, "", "NoSuchAction");
		EventHelp.eventClick(activity, "销量", "SequenceChange");

		Await.until("the action", () -> !YekStub.events.isEmpty());
		// The count is taken as soon as the first event is in, so a nameless event fails this
		// check only if it was recorded by then.
		assertEquals(1, YekStub.events.size());
		assertEquals("4 [111, 销量]", YekStub.events.get(0).id + " " + YekStub.events.get(0).fields);
	}
}
