/*
 * Tests XLStartDownloadActivity, opened with a game, a download type and a flag in its intent. The
 * tests click its buttons and check requests on the shadow DownloadManager, toasts, broadcasts,
 * lines in StatisticsReporter.REPORTS and whether the screen finishes. setUp resets the platform's
 * context and cross-recommend data, the report list and the static click throttle, all of which
 * outlive one test. A game with download type 0 is enqueued during creation with no layout, while
 * type 1 shows the screen. Support flag 1, together with game-search data on the platform,
 * switches the start button to the game-search path.
 */
package com.soldalin.platform.ad.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.soldalin.platform.ad.XLADSinglePlatform;
import com.soldalin.platform.ad.util.ClickThrottle;
import com.soldalin.platform.gameplus.statistics.StatisticsReporter;
import com.soldalin.platform.single.item.XLCrossRecommendData;
import com.soldalin.platform.single.item.XLRecommendGameData;
import com.soldalin.platform.single.util.DownloadFlags;
import com.soldalin.platform.single.util.DownloadQueue;
import com.soldalin.platform.single.util.ResourceUtil;
import com.solteto.xlddz.djyhf.baidu.R;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class XLStartDownloadActivityTest {
	/**
	 * Download URLs are only recorded by ShadowDownloadManager and never fetched.
	 */
	private static final String URL = "http://downloads.example/star.apk";
	private static final String SEARCH_PKG = "com.example.search";
	private static final String SEARCH_URL = "http://downloads.example/search.apk";
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		XLADSinglePlatform.getInstance().setContext(app);
		XLADSinglePlatform.getInstance().setCrossRecommendData(null);
		StatisticsReporter.REPORTS.clear();
		// Without this a click could be dropped as too soon after a click in an earlier test.
		resetThrottle();
	}

	/**
	 * Sets ClickThrottle's static lastTime to 0; tests that click on two screens in a row call it
	 * between the clicks.
	 */
	private static void resetThrottle() throws Exception {
		Field last = ClickThrottle.class.getDeclaredField("lastTime");
		last.setAccessible(true);
		last.setLong(null, 0);
	}

	/**
	 * The apk size 3145728 is 3 × 1024 × 1024 bytes, which the screen shows as 3.00M.
	 */
	private static XLRecommendGameData game(int downloadType, int hdown) {
		XLRecommendGameData g = new XLRecommendGameData();
		g.setGameId("g7");
		g.setGameName("Star Cards");
		g.setGameDesc("A card game");
		g.setApkSize("3145728");
		g.setApkName("star.apk");
		g.setGameDownloadUrl(URL);
		g.setPackageName("com.example.star");
		g.setgameDownloadType(downloadType);
		g.setIsSupportHDown(hdown);
		return g;
	}

	/**
	 * setup() takes the activity through create, start and resume, so buttons exist and listeners
	 * are set when the test clicks.
	 */
	private Activity launch(XLRecommendGameData g, int type, int flag) {
		Intent it = new Intent(app, XLStartDownloadActivity.class)
				.putExtra("intent_data_xl_down_load_game_data", g)
				.putExtra("intent_data_xl_down_load_game_type", type)
				.putExtra("intent_data_xl_down_load_game_flag", flag);
		return Robolectric.buildActivity(XLStartDownloadActivity.class, it).setup().get();
	}

	private static View view(Activity a, String name) {
		return a.findViewById(ResourceUtil.getViewId(a, name));
	}

	private static String text(Activity a, String name) {
		return ((TextView) view(a, name)).getText().toString();
	}

	private ShadowDownloadManager downloads() {
		return shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
	}

	/**
	 * Reads back the URI a request was enqueued with, through its shadow.
	 */
	private String requestUrl(long id) {
		return ((ShadowDownloadManager.ShadowRequest) Shadow.extract(downloads().getRequest(id))).getUri().toString();
	}

	/**
	 * No active network, which the screen reports with the 2003 error toast.
	 */
	private void noNetwork() {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	@Test
	public void screenShowsGameAndStartEnqueuesDownloadAndCloses() {
		// Flag 0 still fills in the game name.
		Activity transparent = launch(game(1, 0), DownloadFlags.TYPE_NOTICE, 0);
		assertEquals("Star Cards", text(transparent, "txtGameName"));

		Activity a = launch(game(1, 0), DownloadFlags.TYPE_NOTICE, 1);
		assertEquals("Star Cards", text(a, "txtGameName"));
		assertEquals("A card game", text(a, "txtGameContent"));
		assertEquals("3.00M", text(a, "txtGameSize"));
		assertEquals(app.getString(R.string.xl_txt_start_download), text(a, "startAndSaveDownloadbtn"));
		// Without support flag 1 there is only the start button; the normal download button is
		// GONE.
		assertEquals(View.GONE, view(a, "nomalDownloadbtn").getVisibility());

		view(a, "startAndSaveDownloadbtn").performClick();
		assertEquals(1, downloads().getRequestCount());
		// DownloadQueue maps the package to the id of the request the click enqueued.
		long id = DownloadQueue.getInstance(app).getDownloadId("com.example.star");
		assertEquals(URL, requestUrl(id));
		// One report line per start, here for the notice type and game g7.
		assertEquals(Arrays.asList("notice_download,g7,,1"), StatisticsReporter.REPORTS);
		assertTrue(a.isFinishing());
	}

	@Test
	public void secondStartWhileDownloadRunsShowsRunningToast() throws Exception {
		// Robolectric numbers downloads from 0, which the screen reads as "none": take id 0 first
		((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE))
				.enqueue(new DownloadManager.Request(Uri.parse(SEARCH_URL)));
		// The first click enqueues the game; its request is then marked running.
		view(launch(game(1, 0), 0, 1), "startAndSaveDownloadbtn").performClick();
		long id = DownloadQueue.getInstance(app).getDownloadId("com.example.star");
		((ShadowDownloadManager.ShadowRequest) Shadow.extract(downloads().getRequest(id)))
				.setStatus(DownloadManager.STATUS_RUNNING);
		// Clears the throttle so the second click reaches the running-download check instead of
		// being dropped.
		resetThrottle();

		Activity again = launch(game(1, 0), 0, 1);
		view(again, "startAndSaveDownloadbtn").performClick();
		assertEquals(app.getString(R.string.xl_txt_download_running), ShadowToast.getTextOfLatestToast());
		// Two requests: the placeholder and the first click; the second click adds none and the
		// screen stays open.
		assertEquals(2, downloads().getRequestCount());
		assertFalse(again.isFinishing());
	}

	@Test
	public void withoutNetworkBothPathsShowErrorToast() {
		noNetwork();
		Activity a = launch(game(1, 0), 0, 1);
		view(a, "startAndSaveDownloadbtn").performClick();
		assertEquals(app.getString(R.string.xl_payment_error_2003), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());

		// game search installed: the search broadcast also needs the network
		ShadowToast.reset();
		// Game-search data plus an installed game-search package select the broadcast path, which
		// must also stop without a network.
		XLADSinglePlatform.getInstance().setCrossRecommendData(
				new XLCrossRecommendData(null, null, null, null, SEARCH_PKG, SEARCH_URL));
		PackageInfo search = new PackageInfo();
		search.packageName = SEARCH_PKG;
		shadowOf(app.getPackageManager()).installPackage(search);
		Activity h = launch(game(1, 1), 0, 1);
		view(h, "startAndSaveDownloadbtn").performClick();
		assertEquals(app.getString(R.string.xl_payment_error_2003), ShadowToast.getTextOfLatestToast());
		// Neither path sent a broadcast or enqueued a download.
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
		assertEquals(0, downloads().getRequestCount());
	}

	@Test
	public void hdownDownloadsGameSearchWhenAbsentAndAsksItWhenPresent() throws Exception {
		// Game search not installed: the save button enqueues the game-search apk, shows the start
		// toast and writes two reports.
		XLADSinglePlatform.getInstance().setCrossRecommendData(
				new XLCrossRecommendData(null, null, null, null, SEARCH_PKG, SEARCH_URL));
		Activity a = launch(game(1, 1), DownloadFlags.TYPE_ADS_1, 1);
		assertEquals(app.getString(R.string.xl_saveDownload), text(a, "startAndSaveDownloadbtn"));
		assertEquals(app.getString(R.string.xl_normalDownload), text(a, "nomalDownloadbtn"));
		view(a, "startAndSaveDownloadbtn").performClick();
		assertEquals(SEARCH_URL, requestUrl(DownloadQueue.getInstance(app).getDownloadId(SEARCH_PKG)));
		assertEquals(app.getString(R.string.xl_btn_start_download), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("hdown_pv,g7,,0", "ads_download,g7,,1"), StatisticsReporter.REPORTS);
		assertTrue(a.isFinishing());

		PackageInfo search = new PackageInfo();
		search.packageName = SEARCH_PKG;
		// Game search installed: the same button broadcasts a request carrying gameId g7 and
		// enqueues nothing new.
		shadowOf(app.getPackageManager()).installPackage(search);
		Activity b = launch(game(1, 1), DownloadFlags.TYPE_ADS_1, 1);
		view(b, "startAndSaveDownloadbtn").performClick();
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals(1, sent.size());
		assertEquals("com.duoku.gamesearch.speeddownload.REQUESTRECEIVER", sent.get(0).getAction());
		assertEquals("g7", sent.get(0).getStringExtra("gameId"));
		assertEquals(1, downloads().getRequestCount());
		assertTrue(b.isFinishing());

		// the normal button still downloads the game itself
		resetThrottle();
		Activity c = launch(game(1, 1), DownloadFlags.TYPE_ADS_1, 1);
		// The normal button enqueues the game's own URL even when game search is present.
		view(c, "nomalDownloadbtn").performClick();
		assertEquals(URL, requestUrl(DownloadQueue.getInstance(app).getDownloadId("com.example.star")));
		assertTrue(c.isFinishing());
	}

	@Test
	public void closeAndBackFinish() {
		Activity a = launch(game(1, 0), 0, 1);
		view(a, "xlMainHeadClose").performClick();
		assertTrue(a.isFinishing());
		Activity b = launch(game(1, 0), 0, 1);
		view(b, "xlMainHeadBack").performClick();
		assertTrue(b.isFinishing());
		// Closing and going back finish without enqueueing anything.
		assertEquals(0, downloads().getRequestCount());
	}

	@Test
	public void directDownloadGameStartsAtOnceAndReportsItsType() {
		// Nine types including 0; download type 0 makes each screen enqueue at once and finish
		// with no layout, so txtGameName is not found.
		int[] types = {DownloadFlags.TYPE_ADS_1, DownloadFlags.TYPE_ADS_2, DownloadFlags.TYPE_INADS,
				DownloadFlags.TYPE_NOTICE, DownloadFlags.TYPE_SINGLE_GAME_1, DownloadFlags.TYPE_SINGLE_GAME_2,
				DownloadFlags.TYPE_SUSPEND2, DownloadFlags.TYPE_BOUTIQUE, 0};
		for (int type : types) {
			Activity a = launch(game(0, 0), type, 1);
			assertNull(view(a, "txtGameName"));
			assertTrue(a.isFinishing());
		}
		// Nine requests but eight report lines: type 0 writes no report.
		assertEquals(types.length, downloads().getRequestCount());
		assertEquals(Arrays.asList("ads_download,g7,,1", "ads_download,g7,,2", "inads_download,g7,,1",
				"notice_download,g7,,1", "statistics_single_game_download,g7,,1",
				"statistics_single_game_download,g7,,2", "statistics_suspend2_download,g7,,1",
				"statistics_boutique_download,g7,,1"), StatisticsReporter.REPORTS);
		// Without the network the screen, which has no layout, still closes.
		noNetwork();
		assertTrue(launch(game(0, 0), 0, 1).isFinishing());
	}

	@Test
	public void quickSecondStartOnTheScreenIsDropped() {
		// Two screens share the static throttle, so the second screen's click right after the
		// first is dropped silently: one request, no toast, no finish.
		Activity first = launch(game(1, 0), 0, 1);
		Activity again = launch(game(1, 0), 0, 1);
		view(first, "startAndSaveDownloadbtn").performClick();
		view(again, "startAndSaveDownloadbtn").performClick();
		assertEquals(1, downloads().getRequestCount());
		assertNull(ShadowToast.getTextOfLatestToast());
		assertFalse(again.isFinishing());
	}
}
