/*
 * Drives the welcome screen through the version check, the update dialog and download, the source
 * id and the cache wipe. The stub server's current and lowest versions are set for each test.
 * welcome builds and fully sets up a fresh welcome screen, and next advances the main looper 100
 * ms at a time until some activity is started. A current version of 1.2.0 with a lowest of 1.0.0
 * offers an optional update; setting both to 1.2.0 makes the update forced.
 */
package com.cylelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ProgressBar;

import com.cylelin.tools.CXShare;
import com.cylelin.tools.Constant;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.time.Duration;
import java.util.zip.ZipFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.ApiStub;

/** The start: the version check, the update, the source id and the cache wipe. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeJobsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void start() throws Exception {
		stubs.StubServer.start();
		// Each test starts up to date: the current version equals the 1.1.2 the app sends.
		version("1.1.2", "1.0.0");
	}

	/** The stand-in's current and lowest versions; the app always sends 1.1.2. */
	private static void version(String current, String lowest) throws Exception {
		// Changes the stub's shared JSON in place, which is why start() resets it before every
		// test.
		ApiStub.data.getJSONObject("version").put("current", current).put("lowest", lowest);
	}

	private WelcomeActivity welcome() {
		return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
	}

	private Intent next() {
		Intent[] got = new Intent[1];
		Await.until("the next screen", () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// The intent is stored inside the condition so the one found on the successful poll is
			// returned.
			return (got[0] = shadowOf(app).getNextStartedActivity()) != null;
		});
		return got[0];
	}

	private AlertDialog dialog() {
		// Only waits for a dialog to exist; whether it is showing is not checked.
		Await.until("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void upToDateGoesToTheCityFirstThenToTheHomePage() {
		WelcomeActivity first = welcome();
		assertEquals(CityActivity.class.getName(), next().getComponent().getClassName());
		assertTrue(first.isFinishing());
		// On a first start with no stored source id, 1000 is saved.
		assertEquals("1000", app.getSharedPreferences("clearBuffFlag", 0).getString("sourceid", null));
		CXShare.getInstance(app).saveCity("101101", "北京市");
		// With a city now saved, the next start skips the city screen.
		welcome();
		assertEquals(IndexActivity.class.getName(), next().getComponent().getClassName());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void optionalUpdateCanBeSkipped() throws Exception {
		version("1.2.0", "1.0.0");
		WelcomeActivity w = welcome();
		AlertDialog d = dialog();
		assertEquals("发现新版本，是否更新？", shadowOf(d).getMessage());
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(CityActivity.class.getName(), next().getComponent().getClassName());
		assertTrue(w.isFinishing());
	}

	@Test
	public void backOnTheOptionalUpdateGoesOnOnce() throws Exception {
		version("1.2.0", "1.0.0");
		welcome();
		AlertDialog d = dialog();
		// Back is sent as a down event and an up event. The dialog must go on to the city screen
		// once, so no second start may follow.
		d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(CityActivity.class.getName(), next().getComponent().getClassName());
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void updateDownloadsThePackageAndHandsItToTheInstaller() throws Exception {
		version("1.2.0", "1.0.0");
		welcome();
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent install = next();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The downloaded file must open as a zip, and its assets/version.txt entry must be 5
		// bytes.
		try (ZipFile apk = new ZipFile(install.getData().getPath())) {
			assertEquals(5, apk.getEntry("assets/version.txt").getSize());
		}
		// The download dialog's view is the progress bar, which must have reached 100.
		ProgressBar bar = (ProgressBar) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertEquals(100, bar.getProgress());
		// no other app may change the package before it is installed
		assertFalse(Files.getPosixFilePermissions(new File(install.getData().getPath()).toPath())
				.contains(PosixFilePermission.OTHERS_WRITE));
	}

	@Test
	public void anUpdateSentWithoutItsLengthIsInstalledToo() throws Exception {
		version("1.2.0", "1.0.0");
		welcome();
		// The flag is static, so it is reset in finally to keep it from reaching later tests.
		ApiStub.noLength = true;
		try {
			dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			assertEquals(Intent.ACTION_VIEW, next().getAction());
		} finally {
			ApiStub.noLength = false;
		}
	}

	@Test
	public void forcedUpdateRefusedClosesTheApp() throws Exception {
		version("1.2.0", "1.2.0");
		WelcomeActivity w = welcome();
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Three seconds of looper time give any delayed start a chance to run; none may come.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(w.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void aStoredSourceIdIsUsed() {
		app.getSharedPreferences("clearBuffFlag", 0).edit().putString("sourceid", "A01").commit();
		welcome();
		assertEquals("A01", Constant.SOURCEID);
	}

	@Test
	public void theCacheIsWipedOnlyOverFiveMegabytes() throws Exception {
		// Exactly 5 MB (5242880 bytes) is not over the limit, so the file stays. The 1-byte file
		// added later makes 5242881 bytes, which starts the wipe.
		File big = file("big", 5 * 1024 * 1024);
		welcome();
		// Waiting for the next screen ensures the start, and any wipe it does, has run.
		next();
		assertTrue(big.exists());
		file("more", 1);
		welcome();
		Await.until("the wipe", () -> !big.exists());
	}

	private File file(String name, long length) throws Exception {
		File file = new File(app.getCacheDir(), name);
		try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
			// setLength gives the file that size without writing its content.
			f.setLength(length);
		}
		return file;
	}

	@Test
	public void withoutANetworkTheStartSaysSo() {
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		welcome();
		assertEquals("您现在没有网络连接", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
