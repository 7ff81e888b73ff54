package yek.statistics;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ClientTest {

	/** Statistics polls the time and retries the upload at once: offline, Client answers null / false, and pauses. */
	@Test
	public void anUnreachableServerFailsWithoutSpinning() throws Exception {
		String time = Constant.Time_CGI, reg = Constant.Reg_CGI;
		Constant.Time_CGI = Constant.Reg_CGI = "http://127.0.0.1:1/";
		try {
			Client client = new Client(RuntimeEnvironment.getApplication(), "shop", "1.1.2", "7", "7");
			assertNull(client.getServerTime());
			long start = System.currentTimeMillis();
			assertFalse(client.sendEvents(File.createTempFile("log", ".bin")));
			assertTrue(System.currentTimeMillis() - start >= 1000);
		} finally {
			Constant.Time_CGI = time;
			Constant.Reg_CGI = reg;
		}
	}
}
