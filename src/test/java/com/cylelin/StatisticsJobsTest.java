/*
 * Checks the events that reach the stubbed statistics server on a cold start, and what the
 * statistics sender does while uploads are refused. The first test runs the welcome screen, the
 * home screen and a search, then joins each recorded event's id, page, first field and last field
 * into one string for comparison. The second test points the upload address at a path that refuses
 * uploads, adds events and waits for the stored files to be given up. It restores the address in
 * finally because the address is a static field that later tests share.
 */
package com.cylelin;

import static com.cylelin.Jobs.open;
import static com.cylelin.Jobs.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.cylelin.tools.CXShare;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.YekStub;
import yek.statistics.Constant;
import yek.statistics.Statistics;
import yek.statistics.envent.UserActionEvent;

/** The yek statistics of a cold start: the start, the page entries and a click, with their ids. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsJobsTest {

	@Test
	public void theStartThePagesAndASearchReachTheStatisticsServer() throws Exception {
		stubs.StubServer.start();
		CXShare.getInstance(Jobs.app()).saveCity("101101", "北京市");
		open(WelcomeActivity.class, new Intent());
		// Three seconds of looper time lets the welcome screen move on to the home screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		IndexActivity index = open(Jobs.started());
		type(index, R.id.search_et, "手机");
		index.findViewById(R.id.search_button).performClick();
		open(Jobs.started());

		// Waits until at least five events have been recorded before they are read.
		Await.until("five events", () -> YekStub.events.size() >= 5);
		List<String> got = new ArrayList<>();
		for (YekStub.Record r : YekStub.events)
			got.add(r.id + " " + r.page + " " + r.fields.get(0) + " " + r.fields.get(r.fields.size() - 1));
		assertEquals("[1 0 1 1.1.2, 6 0 1 , 6 0 2 , 4 2 104 手机, 6 0 10 手机]", got.toString());
	}

	/** While the server refuses uploads, the sender gives up the stored events once the cache passes 4 KB. */
	@Test
	public void refusedUploadsAreGivenUpOnceTheCachePassesFourKilobytes() throws Exception {
		stubs.StubServer.start();
		String log = Constant.Log_CGI;
		Constant.Log_CGI = stubs.StubServer.BASE + "/yek/none";
		try {
			Statistics statistics = new Statistics(Jobs.app(), "shop", "1.1.2", "7", "7");
			File dir = Jobs.app().getDir("statistics", Context.MODE_PRIVATE);
			// The cache file and the pending-upload file the sender keeps in the app's private
			// statistics directory.
			File cache = new File(dir, "log.bin.2"), send = new File(dir, "log.bin.send.2");
			statistics.sendEvent(click());
			// The first event creates the send file.
			Await.until("the first upload", send::exists);
			// A hundred more events, each carrying a 37-character parameter, grow the stored
			// events past 4 KB.
			for (int i = 0; i < 100; i++)
				statistics.sendEvent(click());
			Await.until("the refused events given up", () -> !send.exists());
			// One more event after the send file is gone makes the sender drop the remaining cache
			// as well.
			statistics.sendEvent(click());
			Await.until("the rest given up", () -> !send.exists() && !cache.exists());
		} finally {
			Constant.Log_CGI = log;
		}
	}

	/**
	 * Type 2 with operate id 104, the same pair the search event has in the first test's expected
	 * list.
	 */
	private static UserActionEvent click() {
		UserActionEvent event = new UserActionEvent((short) 2);
		event.setOperateId((short) 104);
		event.setExtendParam("a search for a phone with a long name");
		return event;
	}
}
