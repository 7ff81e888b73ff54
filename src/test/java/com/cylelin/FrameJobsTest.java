/*
 * Tests the app's frame: the yNetDownLoad service, the image caches in yImageCache and
 * yLogicProcess, the bottom tab bar, the exit dialog and the home gallery. Much of this state is
 * static and outlives a test. So before each test, start clears the activity list kept by
 * MyActivityManager, the queued image tasks and the caches, and it saves a city. Screens are built
 * with Robolectric, and their started activities and services are read from the application's
 * shadow. Network results are awaited with Await.until. The exit test replaces the security
 * manager for one click and restores it in finally.
 */
package com.cylelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylelin.others.My3DGallery;
import com.cylelin.others.MyActivityManager;
import com.cylelin.others.yImageCache;
import com.cylelin.others.yLogicProcess;
import com.cylelin.others.yNetDownLoad;
import com.cylelin.others.yTask;
import com.cylelin.tools.CXShare;

import java.io.File;
import java.lang.ref.SoftReference;
import java.security.Permission;
import java.util.Collections;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.ApiStub;
import stubs.StubServer;
import stubs.YekStub;

/** The app's frame: the download service, image loading, the toolbar, the exit dialog, the home gallery. */
@RunWith(RobolectricTestRunner.class)
public class FrameJobsTest {
	/**
	 * The test application; its shadow records the activities and services that screens start and
	 * stop.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void start() throws Exception {
		StubServer.start();
		// Empties the activity list that the exit and tab tests depend on.
		MyActivityManager.getActivityManage().removeAllActivity();
		// pictures queued by an earlier test's pages while no service ran
		yNetDownLoad.allTask.clear();
		yImageCache.clearCache();
		CXShare.getInstance(app).saveCity("101101", "北京市");
	}

	private Intent next() {
		// Runs what a click posted on the main looper, then returns the next started activity, or
		// null if none was started.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	/** The service as BaseActivity starts it: by an intent the app's manifest resolves. */
	private ServiceController<yNetDownLoad> service() {
		// Building IndexActivity starts the service by intent; resolving it through the package
		// manager checks that the manifest maps it to yNetDownLoad before the controller creates
		// it.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(yNetDownLoad.class.getName(), app.getPackageManager().resolveService(started, 0).serviceInfo.name);
		return Robolectric.buildService(yNetDownLoad.class, started).create();
	}

	@Test
	public void theServiceActivatesTheDeviceAndLoadsQueuedImages() throws Exception {
		// the host has no device id of its own
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		ServiceController<yNetDownLoad> service = service();
		// The active flag in the coo8 preferences is set once the server has taken the activation.
		Await.until("the activation", () -> app.getSharedPreferences("coo8", 0).getBoolean("active", false));
		// The server has recorded exactly the one device id set above.
		assertEquals("[a1b2c3d4]", ApiStub.devices.toString());
		ImageView brand = index.findViewById(R.id.bland_imageview_11);
		// The brand picture is in place once its bitmap is the 120-pixel-wide image served.
		Await.until("the brand's picture", () -> ((BitmapDrawable) brand.getDrawable()).getBitmap().getWidth() == 120);
		// Downloaded pictures are also written to the cache directory as .vn files.
		File[] cached = app.getCacheDir().listFiles((d, name) -> name.endsWith(".vn"));
		assertTrue(cached.length > 0);

		ImageView broken = new ImageView(index);
		// A path the server has no image for, so this load fails.
		String url = StubServer.BASE + "/img/none";
		yLogicProcess.getInstanceofLogic().setImageView(index, broken, url, R.drawable.pic100);
		// The failed url is recorded in ErrorUrlList, and the view keeps the pic100 default.
		Await.until("the failure", () -> yImageCache.ErrorUrlList.containsKey(url));
		assertEquals(R.drawable.pic100, shadowOf(broken.getDrawable()).getCreatedFromResId());
		service.destroy();

		// once per install: the next start sends no activation
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "e5f6a7b8");
		// A new service with a different device id; the sleep gives any activation request time to
		// arrive, and the list must still hold only the first id.
		Robolectric.buildService(yNetDownLoad.class).create().destroy();
		Thread.sleep(500);
		assertEquals("[a1b2c3d4]", ApiStub.devices.toString());
	}

	/** A picture the hard cache passed on is shown from the soft cache; one asked for offline is queued once the network is back. */
	@Test
	public void theSoftCacheIsReadAndAPictureAskedForOfflineIsQueuedLater() {
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		yLogicProcess logic = yLogicProcess.getInstanceofLogic();
		String kept = StubServer.BASE + "/img/kept.png", later = StubServer.BASE + "/img/later.png";
		Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		yImageCache.sSoftBitmapCache.put(kept, new SoftReference<>(bitmap));
		// A bitmap placed in the soft cache comes back as the very same object, without a
		// download.
		assertSame(bitmap, logic.getBmpFromURL(index, kept, R.drawable.pic100));

		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network, the picture asked for now is not queued.
		shadowOf(cm).setActiveNetworkInfo(null);
		logic.setImageView(index, new ImageView(index), later, R.drawable.pic100);
		shadowOf(cm).setActiveNetworkInfo(network);
		// Once the network is back, asking again queues a task for that url.
		logic.setImageView(index, new ImageView(index), later, R.drawable.pic100);
		assertTrue(yNetDownLoad.allTask.stream().anyMatch(t -> later.equals(t.kImageUrl)));
	}

	/** Each loader fetches a picture with one request. */
	@Test
	public void aPictureTakesOneRequest() throws Exception {
		// Each loader is called once, and the server's request log must show each file name
		// exactly once.
		yLogicProcess.loadImageFromUrl(StubServer.BASE + "/img/gallery.png");
		Robolectric.buildService(yNetDownLoad.class).get().loadImageFromUrl(StubServer.BASE + "/img/service.png");
		assertEquals(1, Collections.frequency(ApiStub.images, "gallery.png"));
		assertEquals(1, Collections.frequency(ApiStub.images, "service.png"));
	}

	/** A picture over the hard cache's byte size, such as a 1024 × 1024 photo of noise, is still counted. */
	@Test
	public void aPictureOverTheCacheSizeIsCounted() {
		int[] noise = new int[1024 * 1024];
		Random random = new Random(1);
		for (int i = 0; i < noise.length; i++)
			noise[i] = random.nextInt() | 0xff000000;
		// At 4 bytes per ARGB_8888 pixel, 1024 × 1024 pixels hold 4194304 bytes.
		Bitmap big = Bitmap.createBitmap(noise, 1024, 1024, Bitmap.Config.ARGB_8888);
		yTask task = new yTask();
		task.kImageUrl = StubServer.BASE + "/img/big.png";
		Robolectric.buildService(yNetDownLoad.class).get().calculatorBmpByteSize(big, task);
		// The computed size is taken out of the list and the running total so later tests start
		// from the same cache size, then compared with the limit.
		int size = yImageCache.BmpSizeList.remove(task.kImageUrl);
		yImageCache.BmpSize -= size;
		assertTrue(size > yImageCache.MAX_BMP_BYTE_SIZE);
	}

	@Test
	public void eachTabOpensItsScreenHighlightedAndTheCartBadgeCountsTheCart() {
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		assertEquals(View.GONE, index.findViewById(R.id.shopcar_num).getVisibility());
		// The three arrays line up by index: the tab button, its highlight and the screen it
		// opens.
		int[] tabs = { R.id.classify, R.id.shopcar, R.id.account, R.id.more };
		int[] bgs = { R.id.classifybg, R.id.shopcarbg, R.id.accountbg, R.id.morebg };
		Class<?>[] screens = { CategoryActivity.class, ShopCartActivity.class, LoginActivity.class, MoreActivity.class };
		Intent tab = null;
		for (int i = 0; i < tabs.length; i++) {
			index.findViewById(tabs[i]).performClick();
			tab = next();
			assertEquals(screens[i].getName(), tab.getComponent().getClassName());
			assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, tab.getFlags());
			// The tabs are numbered 2 for classify up to 5 for more, with home as 1.
			assertEquals(i + 2, tab.getIntExtra("indexNum", 0));
			assertEquals(View.VISIBLE, index.findViewById(bgs[i]).getVisibility());
			assertEquals(View.GONE, index.findViewById(R.id.indexbg).getVisibility());
		}
		// Two cart lines, one of quantity 2: the badge below shows 2, the number of lines, not the
		// 3 units.
		CXShare.getInstance(app).addShopCar("100101", 1, "0");
		CXShare.getInstance(app).addShopCar("100104", 2, "0");
		// The more screen is built from the last tab's intent and highlights its own tab.
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class, tab).setup().get();
		assertEquals("2", ((TextView) more.findViewById(R.id.shopcar_num)).getText().toString());
		assertEquals(View.VISIBLE, more.findViewById(R.id.morebg).getVisibility());
	}

	@Test
	public void aTabKeepsTheHomePageAndTheScreenItBringsForwardAndClosesTheRest() {
		ActivityController<IndexActivity> home = Robolectric.buildActivity(IndexActivity.class).setup();
		home.get().findViewById(R.id.more).performClick();
		// Home is stopped, not finished; it stays behind the tab.
		home.pause().stop();
		ActivityController<MoreActivity> more = Robolectric.buildActivity(MoreActivity.class, next()).setup();
		more.get().findViewById(R.id.about).performClick();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next()).setup().get();
		about.findViewById(R.id.more).performClick();
		// The about screen's more tab brings the existing more screen forward by a new intent,
		// which closes about and keeps more and home open.
		more.newIntent(next());
		assertTrue(about.isFinishing());
		assertFalse(more.get().isFinishing() || home.get().isFinishing());

		more.get().findViewById(R.id.index).performClick();
		Intent back = next();
		assertEquals(IndexActivity.class.getName(), back.getComponent().getClassName());
		// Going home again finishes the more screen and leaves home open, with its own highlight
		// back.
		home.newIntent(back).restart().start().resume();
		assertTrue(more.get().isFinishing());
		assertFalse(home.get().isFinishing());
		assertEquals(View.VISIBLE, home.get().findViewById(R.id.indexbg).getVisibility());
		assertEquals(View.GONE, home.get().findViewById(R.id.morebg).getVisibility());
	}

	@Test
	public void exitOnTheHomePageStopsTheServiceReportsAndClosesEverything() {
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		// Back on a screen other than home shows no dialog.
		more.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		index.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否退出应用？", shadowOf(exit).getMessage());
		// System.exit would end the test's JVM: the host refuses it here
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission p) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			// The positive button starts the exit; idling lets the posted work reach System.exit,
			// which the manager turns into an exception carrying the status.
			exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			fail("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Restored in finally, so later tests run without this security manager.
			System.setSecurityManager(null);
		}
		// Exiting also stopped the download service.
		assertEquals(yNetDownLoad.class.getName(),
				app.getPackageManager().resolveService(shadowOf(app).getNextStoppedService(), 0).serviceInfo.name);
		assertTrue(index.isFinishing() && more.isFinishing());
		// The exit event reaches the statistics server asynchronously.
		Await.until("the exit event", () -> YekStub.events.stream().anyMatch(r -> r.id == yek.statistics.Constant.AppExitEventId));
	}

	@Test
	public void theHomeGalleryShowsTheSpecialsAndOpensTheCentreOne() {
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		My3DGallery gallery = index.findViewById(R.id.focus_gallery);
		// All three special pictures must be loaded before the taps.
		Await.until("the specials' pictures", () -> My3DGallery.bitmaps.size() == 3 && !My3DGallery.bitmaps.containsValue(null));
		// The tap positions are in dp, converted to pixels; at density 1, x is 20 and 160.
		float density = app.getResources().getDisplayMetrics().density;
		// A tap at 20 dp lands on a side picture and opens nothing.
		tap(gallery, 20 * density);
		assertNull(next());
		// A tap at 160 dp lands on the centre picture, the special with id 1.
		tap(gallery, 160 * density);
		Intent special = next();
		assertEquals(SpecialActivity.class.getName(), special.getComponent().getClassName());
		assertEquals("1", special.getStringExtra("specialId"));
	}

	private static void tap(View v, float x) {
		// A down and an up at the same point, 10 ms apart, make a tap at y 50 pixels.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 50, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, 50, 0));
	}
}
