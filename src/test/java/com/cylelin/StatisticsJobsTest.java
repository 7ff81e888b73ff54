package com.cylelin;

import static com.cylelin.Jobs.open;
import static com.cylelin.Jobs.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.cylelin.tools.CXShare;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.YekStub;

/** The yek statistics of a cold start: the start, the page entries and a click, with their ids. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsJobsTest {

	@Test
	public void theStartThePagesAndASearchReachTheStatisticsServer() throws Exception {
		stubs.StubServer.start();
		CXShare.getInstance(Jobs.app()).saveCity("101101", "北京市");
		open(WelcomeActivity.class, new Intent());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		IndexActivity index = open(Jobs.started());
		type(index, R.id.search_et, "手机");
		index.findViewById(R.id.search_button).performClick();
		open(Jobs.started());

		Await.until("five events", () -> YekStub.events.size() >= 5);
		List<String> got = new ArrayList<>();
		for (YekStub.Record r : YekStub.events)
			got.add(r.id + " " + r.page + " " + r.fields.get(0) + " " + r.fields.get(r.fields.size() - 1));
		assertEquals("[1 0 1 1.1.2, 6 0 1 , 6 0 2 , 4 2 104 手机, 6 0 10 手机]", got.toString());
	}
}
