/*
 * Tests how XLServiceManager starts the banner, floating window and init services, and what each
 * service then does on screen and to the process. Each start call leaves an intent on the shadow
 * application. run or an explicit startCommand hands that intent to a real service instance. setUp
 * resets the manager's static fields, the banner window singleton and the platform context, so
 * tests do not share them. Foreground state and the top activity are faked through the
 * ActivityManager shadow. Timed behaviour is checked with await, and tearDown destroys every
 * service a test left running.
 */
package com.soldalin.platform.ad.suspend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldalin.platform.ad.XLADSinglePlatform;
import com.soldalin.platform.ad.ui.XLStartDownloadActivity;
import com.soldalin.platform.single.item.GamePropsInfo;
import com.soldalin.platform.single.item.XLCrossRecommendData;
import com.soldalin.platform.single.item.XLRecommendGameData;
import com.soldalin.platform.single.item.recommend.CrossRecommendData;
import com.soldalin.platform.single.ui.XLContainerActivity;
import com.soldalin.platform.single.util.ResourceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class XLServiceManagerTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
	/**
	 * Controllers of the services each test builds, destroyed in tearDown; a test that destroys
	 * one itself removes it from the list first so it is not destroyed twice.
	 */
	private final List<ServiceController<?>> started = new ArrayList<ServiceController<?>>();

	@Before
	public void setUp() throws Exception {
		// Nulls the three static fields XLServiceManager fills when asked to start a service. A
		// renamed field makes getDeclaredField throw, which fails setUp rather than a test.
		for (String f : new String[] {"mIntentInit", "mIntentSuspension", "mIntentBanner"}) {
			setStatic(XLServiceManager.class, f, null);
		}
		// Drops the window singleton so getXLSuspensionBannerWindowInstance does not hand back a
		// window built for an earlier test's service.
		setStatic(XLBannerWindow.class, "mWindow_instance", null);
		XLADSinglePlatform.getInstance().setContext(null);
		// Starts each test with an ordinary game screen on top; the floating window test later
		// puts XLContainerActivity there to make the window hide.
		setTop("org.cocos2dx.lua.AppActivity");
	}

	@After
	public void tearDown() {
		for (ServiceController<?> service : started) {
			service.destroy();
		}
	}

	/**
	 * Writes a static field by reflection past its access modifier; the null receiver is only
	 * valid because every field passed here is static.
	 */
	static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Runs the main thread until cond holds, while the services' timers tick on their threads. */
	static void await(BooleanSupplier cond) throws InterruptedException {
		// Waits at most 200 rounds of 50 ms, about ten seconds, idling the main looper after each
		// sleep so view changes the timers post actually run; if cond never holds, the final
		// assert fails the test.
		for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(cond.getAsBoolean());
	}

	/** Builds and starts the service that XLServiceManager asked for. */
	<T extends Service> T run(Class<T> type) {
		// getNextStartedService removes the intent the manager's start call left on the shadow
		// application, so the service receives the manager's extras; flags are 0 and the start id
		// is 1.
		ServiceController<T> controller = Robolectric.buildService(type,
				shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		started.add(controller);
		return controller.get();
	}

	/**
	 * Data for one banner: tests pass style 0 for the fixed banner and 1 for the slide banner, and
	 * show time 0 makes the slide banner wait. The game id g1 and package pkg.g1 are what the tap
	 * test later reads back from the download screen.
	 */
	static CrossRecommendData banner(int showStyle, int showTime) {
		return new CrossRecommendData(showStyle, showTime, "g1", "game 1", null, "http://127.0.0.1/g1.png", "g1.apk",
				"100", "pkg.g1", null, 1, 0, null);
	}

	/**
	 * Asks the manager for the banner service, runs the service it asked for, and returns the
	 * window that belongs to that service instance.
	 */
	XLBannerWindow startBanner(int showStyle, int showTime) {
		XLServiceManager.getInstance().startBannerService(app, banner(showStyle, showTime), false);
		return XLBannerWindow.getXLSuspensionBannerWindowInstance(run(XLBannerService.class));
	}

	/**
	 * GONE views stay attached, so this needs all three checks; tests that expect hiding test the
	 * visibility alone.
	 */
	static boolean shown(View view) {
		return view != null && view.isAttachedToWindow() && view.getVisibility() == View.VISIBLE;
	}

	/**
	 * Makes this app's process the only one listed, with foreground or cached importance, which is
	 * how tests move the app in or out of the front.
	 */
	void setInFront(boolean front) {
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
		process.processName = app.getPackageName();
		process.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
				: ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf(am).setProcesses(Collections.singletonList(process));
	}

	void setTop(String activity) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, activity);
		shadowOf(am).setTasks(Collections.singletonList(task));
	}

	@Test
	public void fixedBannerShowsAndTapOpensTheDownloadScreen() throws Exception {
		final XLBannerWindow window = startBanner(0, 1);
		// Runs the work the service posted to the main thread, which adds the banner views.
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(shown(window.bannerView));
		assertNull(window.slideBannerView);
		ImageView art = (ImageView) window.bannerView.findViewById(ResourceUtil.getViewId(app, "iv_banner_fix"));
		// Checks the image view was created from the drawable resource xl_banner_normal.
		assertEquals(ResourceUtil.getDrawableId(app, "xl_banner_normal"), shadowOf(art.getDrawable()).getCreatedFromResId());
		// A click on the download area must start XLStartDownloadActivity with the banner's game
		// packed as XLRecommendGameData.
		window.bannerView.findViewById(ResourceUtil.getViewId(app, "rl_banner_fix_download")).performClick();
		Intent screen = shadowOf(app).getNextStartedActivity();
		assertEquals(XLStartDownloadActivity.class.getName(), screen.getComponent().getClassName());
		XLRecommendGameData game = (XLRecommendGameData) screen.getSerializableExtra("intent_data_xl_down_load_game_data");
		assertEquals("g1", game.getGameId());
		assertEquals("pkg.g1", game.getPackageName());
		// The tap hides the banner until the download screen has had its time.
		await(() -> window.bannerView.getVisibility() == View.GONE);
	}

	@Test
	public void slideBannerShowsASecondAfterStartWhenShowTimeIsZero() throws Exception {
		final XLBannerWindow window = startBanner(1, 0);
		shadowOf(Looper.getMainLooper()).idle();
		// Show time 0: right after start there is no slide view yet; it appears only on a later
		// tick.
		assertNull(window.slideBannerView);

		await(() -> shown(window.slideBannerView));
		assertNull(window.bannerView);
	}

	@Test
	public void bannerGoesOnCloseUnderThePayCenterAndWhenTheAppLeavesTheFront() throws Exception {
		final XLBannerWindow window = startBanner(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		// The close image reacts to a touch-down event, not a click, so the test dispatches
		// ACTION_DOWN at 0,0.
		window.iv_banner_fix_close.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		await(() -> window.bannerView.getVisibility() == View.GONE);

		// Setting isBannerViewShow in the isShow preferences brings the banner back; commit writes
		// synchronously, so the next timer check sees it.
		app.getSharedPreferences("isShow", 0).edit().putBoolean("isBannerViewShow", true).commit();
		await(() -> shown(window.bannerView));
		// the pay center opening hides it
		Robolectric.buildActivity(XLContainerActivity.class, new Intent().putExtra("sdk_view_id", 1)
				.putExtra("props", new GamePropsInfo("c1", "6", "gold", "o1"))).create();
		await(() -> window.bannerView.getVisibility() == View.GONE);

		app.getSharedPreferences("isShow", 0).edit().putBoolean("isBannerViewShow", true).commit();
		await(() -> shown(window.bannerView));
		// With the app out of front the banner must hide again.
		setInFront(false);
		await(() -> window.bannerView.getVisibility() == View.GONE);
		setInFront(true);
		// Returning to the front does not show it again by itself: only the preference flag does,
		// so after idling it is still GONE.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, window.bannerView.getVisibility());
	}

	@Test
	public void bannerStartedWithoutDataKeepsCheckingAndARestartGetsANewWindow() throws Exception {
		// A service started with no intent and so no banner data; the short sleep lets it tick
		// once with nothing to show.
		ServiceController<XLBannerService> service = Robolectric.buildService(XLBannerService.class).create()
				.startCommand(0, 1);
		started.add(service);
		Thread.sleep(100);
		XLServiceManager.getInstance().startBannerService(app, banner(0, 1), false);
		// Delivers the manager's intent to the same running service as start id 2, and the banner
		// must then appear in its window.
		service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
		final XLBannerWindow window = XLBannerWindow.getXLSuspensionBannerWindowInstance(service.get());
		await(() -> shown(window.bannerView));
		setInFront(false);
		await(() -> window.bannerView.getVisibility() == View.GONE);

		// Destroys the first service; a fresh start must then produce a different window object,
		// not the old one.
		started.remove(0).destroy();
		setInFront(true);
		assertNotSame(window, startBanner(0, 1));
	}

	/**
	 * Views added through this context's WindowManager, as the Robolectric shadow records them.
	 */
	static List<View> windows(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
	}

	@Test
	public void floatingWindowShowsTheGamesHidesUnderThePayCenterAndGoesOnStop() throws Exception {
		XLRecommendGameData a = new XLRecommendGameData();
		a.setGameName("game a");
		XLRecommendGameData b = new XLRecommendGameData();
		b.setGameName("game b");
		// The app is out of front before the service starts, so its first check must add no
		// window.
		setInFront(false);
		XLServiceManager.getInstance().startSuspensionService(app, new XLCrossRecommendData(Arrays.asList(a, b),
				null, null, null, null, null));
		XLSuspensionService service = run(XLSuspensionService.class);
		// another app in front: the first tick puts up nothing
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Collections.emptyList(), windows(app));
		setInFront(true);

		// Once in front, exactly one window appears: a LinearLayout with one TextView per game, in
		// list order.
		await(() -> windows(app).size() == 1 && shown(windows(app).get(0)));
		LinearLayout games = (LinearLayout) windows(app).get(0);
		assertEquals("game a", ((TextView) games.getChildAt(0)).getText().toString());
		assertEquals("game b", ((TextView) games.getChildAt(1)).getText().toString());
		// With XLContainerActivity on top the window stays added but goes GONE.
		setTop("com.soldalin.platform.single.ui.XLContainerActivity");
		await(() -> games.getVisibility() == View.GONE);

		// Destroying the service removes its window from the service's WindowManager.
		started.remove(0).destroy();
		assertEquals(Collections.emptyList(), windows(service));
		// A later start hands on its own games.
		XLCrossRecommendData next = new XLCrossRecommendData(Arrays.asList(b), null, null, null, null, null);
		XLServiceManager.getInstance().startSuspensionService(app, next);
		// assertSame proves the started intent carries this call's object, not data left from the
		// first start.
		assertSame(next, shadowOf(app).getNextStartedService().getSerializableExtra("corss_recomend_data"));
	}

	@Test
	public void watchdogRestartsTheAppOrEndsItWithoutAdContext() throws Exception {
		// Clears Robolectric's record of killed processes so wasKilled below reflects only this
		// test.
		ShadowProcess.clearKilledProcesses();
		XLServiceManager.getInstance().startInitService(app);
		run(XLInitService.class);

		// The init service's timer starts an activity; it must be the app's own launch component.
		await(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent restart = shadowOf(app).getNextStartedActivity();
		assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(),
				restart.getComponent());
		// With the app out of front the service kills this process, which ShadowProcess only
		// records.
		setInFront(false);
		await(() -> ShadowProcess.wasKilled(Process.myPid()));
	}
}
