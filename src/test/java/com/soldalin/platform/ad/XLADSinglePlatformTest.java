/*
 * Robolectric tests of the single-game ad platform: init and its retries, the notice, ad and
 * insert dialogs, pausing, the exit dialog, stopping the ad services and the pinned shortcut made
 * after a game box download. Much of the code under test keeps static or singleton state, so setUp
 * clears the platform's context and data, the init manager's counter and lists, the click
 * throttle, the service intents and the recorded events and reports before each test. Helpers
 * build game records, write serialized files under the app's files directory, copy the app's
 * resource package as an APK and read a dialog's rows as text.
 */
package com.soldalin.platform.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldalin.platform.ad.exit.AdDialogFactory;
import com.soldalin.platform.ad.suspend.XLBannerService;
import com.soldalin.platform.ad.suspend.XLInitService;
import com.soldalin.platform.ad.suspend.XLServiceManager;
import com.soldalin.platform.ad.suspend.XLSuspensionService;
import com.soldalin.platform.ad.util.ClickThrottle;
import com.soldalin.platform.gameplus.download.DownloadTask;
import com.soldalin.platform.gameplus.download.GPDownloadItemInput;
import com.soldalin.platform.gameplus.mode.AidlListener;
import com.soldalin.platform.gameplus.mode.DownloadInfo;
import com.soldalin.platform.gameplus.service.DownloadListener;
import com.soldalin.platform.gameplus.service.GPDownloadService;
import com.soldalin.platform.gameplus.service.IDownloadService;
import com.soldalin.platform.gameplus.statistics.StatisticsReporter;
import com.soldalin.platform.single.item.XLCrossRecommendData;
import com.soldalin.platform.single.item.XLRecommendGameData;
import com.soldalin.platform.single.item.ads.AdsGameData;
import com.soldalin.platform.single.item.ads.InsertGameData;
import com.soldalin.platform.single.item.recommend.CrossRecommendData;
import com.soldalin.platform.single.util.AdsFlowManager;
import com.soldalin.platform.single.util.DownloadHelper;
import com.soldalin.platform.single.util.ResourceUtil;
import com.sun.net.httpserver.HttpServer;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.xlsms.XLSMS_SDKHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class XLADSinglePlatformTest {
	private final List<String> answers = new ArrayList<String>();
	private Activity act;
	private XLADSinglePlatform platform;

	/**
	 * Sets a private field by reflection: target null for a static field, the owning object for an
	 * instance field.
	 */
	static void setStatic(Class<?> c, Object target, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(target, value);
	}

	@Before
	public void setUp() throws Exception {
		act = Robolectric.buildActivity(Activity.class).setup().get();
		platform = XLADSinglePlatform.getInstance();
		// The platform is a singleton shared by all tests, so the context and data an earlier test
		// left are cleared.
		platform.setContext(null);
		platform.setCrossRecommendData(null);
		XLInitAdsManager manager = XLInitAdsManager.getInstance();
		setStatic(XLInitAdsManager.class, manager, "checkCount", 0);
		// Cleared with downloadedInfoList so no game box list from an earlier test carries over.
		setStatic(XLInitAdsManager.class, null, "dlInfoFileList", null);
		XLInitAdsManager.downloadedInfoList.clear();
		// Resetting lastTime keeps a click time from an earlier test out of this test's first
		// throttled call.
		setStatic(ClickThrottle.class, null, "lastTime", 0L);
		// The three intents are cleared so stopSuspenstionService sees only the services this test
		// starts.
		for (String f : new String[] {"mIntentInit", "mIntentSuspension", "mIntentBanner"}) {
			setStatic(XLServiceManager.class, null, f, null);
		}
		// Tests compare EVENTS and REPORTS as whole lists, so both must start empty.
		AdsFlowManager.EVENTS.clear();
		StatisticsReporter.REPORTS.clear();
	}

	static XLRecommendGameData game(String id) {
		XLRecommendGameData g = new XLRecommendGameData();
		g.setGameId(id);
		g.setGameName("game " + id);
		g.setGameDesc("about " + id);
		return g;
	}

	static InsertGameData insert(String id) {
		InsertGameData g = new InsertGameData();
		g.setGameId(id);
		g.setName("game " + id);
		return g;
	}

	/**
	 * Puts the given lists where the platform reads them: common games, the notice game, and the
	 * ads as inserts plus ad games; the remaining parts are empty or null.
	 */
	static XLCrossRecommendData data(XLRecommendGameData notice, List<InsertGameData> inserts,
			List<XLRecommendGameData> ads, List<XLRecommendGameData> common) {
		return new XLCrossRecommendData(common, notice, new AdsGameData(inserts, ads),
				Collections.emptyList(), null, null);
	}

	/**
	 * Writes one serialized object to files/dir/name, creating the directory first, in the form
	 * DownloadHelper.readObject reads back.
	 */
	void save(String dir, String name, Serializable object) throws Exception {
		File d = new File(act.getFilesDir(), dir);
		d.mkdirs();
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(d, name)))) {
			out.writeObject(object);
		}
	}

	/** A game box APK: a copy of the app's resource package, which the package manager reads. */
	DownloadInfo boxApk(String id) throws Exception {
		File apk = new File(act.getFilesDir(), id + ".apk");
		// Files.copy fails when the target exists, so each id can be made into an APK only once
		// per test.
		Files.copy(new File("target/resources.ap_").toPath(), apk.toPath());
		// The package name is pkg.<id>, the name install() uses to mark that game installed.
		return new DownloadInfo(id, "game " + id, "pkg." + id, 1, "1.0", apk.getPath(), "http://127.0.0.1/" + id,
				null, "about " + id, 100L);
	}

	static void install(Context context, String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionCode = 1;
		// The shadow package manager then reports pkg as installed to the code under test.
		shadowOf(context.getPackageManager()).installPackage(info);
	}

	/**
	 * Each child of xl_ad_list is cast to TextView, so a row of another view type fails the test.
	 */
	static List<String> lines(Dialog dialog) {
		LinearLayout list = (LinearLayout) dialog.findViewById(
				ResourceUtil.getViewId(dialog.getContext(), "xl_ad_list"));
		List<String> lines = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			lines.add(((TextView) list.getChildAt(i)).getText().toString());
		}
		return lines;
	}

	static void idle() {
		// Runs every task posted to the main looper so far, so work the code posted to the UI
		// thread has happened before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String title(Dialog dialog) {
		return ((TextView) dialog.findViewById(ResourceUtil.getViewId(dialog.getContext(), "xl_ad_title")))
				.getText().toString();
	}

	/** Starts the program as a user does: the SMS SDK's init starts the ads init. */
	static void start() throws Exception {
		// Cleared before each launch so the second launch of the first test starts the SMS helper
		// from the same state as the first.
		setStatic(XLSMS_SDKHelper.class, null, "xlSms", null);
		Robolectric.buildActivity(AppActivity.class).setup();
		idle();
	}

	/** How often the ads init has answered the SMS SDK helper. */
	static int initAnswers() {
		int n = 0;
		// ShadowLog keeps each log call of the test, so the count grows by one with each answered
		// launch.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GameMainActivity")) {
			n += item.msg.equals("bggameInit success") ? 1 : 0;
		}
		return n;
	}

	@Test
	public void initShowsNoticeStartsFloatingWindowAndReportsCacheOnce() throws Exception {
		// Cached statistics: downloads of games 7 and 8 and an install count of 1. After launch
		// each download id gives the report "install_num,<id>,,1" and the install count one with
		// an empty id, three reports in all.
		HashMap<String, String> downloads = new HashMap<String, String>();
		downloads.put("download_num", "7,8");
		save(DownloadHelper.STATISTICS_DIR, DownloadHelper.DOWNLOAD_STATISTICS_FILE, downloads);
		HashMap<String, Integer> installs = new HashMap<String, Integer>();
		installs.put("install_num", 1);
		save(DownloadHelper.STATISTICS_DIR, DownloadHelper.INSTALL_STATISTICS_FILE, installs);
		platform.setCrossRecommendData(data(game("n"), Arrays.asList(insert("a")), Arrays.asList(game("x")),
				Arrays.asList(game("c"))));

		start();
		// With data ready the flow asks once and finishes, with no retry.
		assertEquals(Arrays.asList("request", "finish"), AdsFlowManager.EVENTS);

		// The notice dialog comes first, titled with the notice game's name and listing its
		// description; the ads dialog with game x second; insert a adds no third dialog here.
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		assertEquals("game n", title(shown.get(0)));
		assertEquals(Arrays.asList("about n"), lines(shown.get(0)));
		assertEquals(Arrays.asList("game x"), lines(shown.get(1)));
		assertEquals(2, shown.size());
		// The floating window is the suspension service, started on the application.
		Intent floating = shadowOf(act.getApplication()).getNextStartedService();
		assertEquals(XLSuspensionService.class.getName(), floating.getComponent().getClassName());
		assertEquals(Arrays.asList("install_num,7,,1", "install_num,8,,1", "install_num,,,1"),
				StatisticsReporter.REPORTS);
		assertEquals(1, initAnswers());

		// A second launch answers the SMS helper again but adds no reports, so the cached
		// statistics are sent only once.
		start();
		assertEquals(3, StatisticsReporter.REPORTS.size());
		assertEquals(2, initAnswers());
	}

	@Test
	public void initWithoutDataRetriesEightTimesThenFinishes() {
		// No cross recommend data is set, so init keeps asking: one request plus eight retries,
		// then finish, ten events in all, with no answer and no dialog.
		platform.init(act, false, answers::add);
		idle();

		assertEquals(9, Collections.frequency(AdsFlowManager.EVENTS, "request"));
		assertEquals("finish", AdsFlowManager.EVENTS.get(9));
		assertEquals(10, AdsFlowManager.EVENTS.size());
		assertEquals(Collections.emptyList(), answers);
		assertEquals(Collections.emptyList(), ShadowDialog.getShownDialogs());
	}

	/** The lines of the insert dialog for the given online inserts and game box APKs. */
	List<String> insertLines(List<InsertGameData> inserts, DownloadInfo... box) throws Exception {
		// Cleared so the download info file saved next is what this case reads.
		setStatic(XLInitAdsManager.class, null, "dlInfoFileList", null);
		save(DownloadHelper.GAMEPLUS_DIR, DownloadHelper.DOWNLOAD_INFO_FILE, new ArrayList<DownloadInfo>(Arrays.asList(box)));
		// Cleared so a null result means no insert dialog was built.
		AdDialogFactory.insertDialog = null;
		// The ads list holds game x, which shows only when there is nothing to insert.
		XLInitAdsManager.getInstance().showAdsOrNoticeViewDialog(act,
				data(null, inserts, Arrays.asList(game("x")), null), null, false);
		return AdDialogFactory.insertDialog == null ? null : lines(AdDialogFactory.insertDialog);
	}

	@Test
	public void insertsMergeGameBoxApksWithoutDuplicatesOrInstalledOnes() throws Exception {
		platform.init(act, false, answers::add);
		idle();
		List<InsertGameData> online = Arrays.asList(insert("a"), insert("b"));
		DownloadInfo c = boxApk("c"), a = boxApk("a");

		// Box APK c goes before the online inserts a and b.
		assertEquals(Arrays.asList("game c", "game a", "game b"), insertLines(online, c));
		// Box APK a duplicates online a, so the list stays a, b.
		assertEquals(Arrays.asList("game a", "game b"), insertLines(online, a));
		// Each game box APK of the list gets in once, not the first one again.
		assertEquals(Arrays.asList("game c", "game d", "game a"), insertLines(Arrays.asList(insert("a")), c, boxApk("d")));
		// Installed or already online APKs before or after one to insert keep it and the online list.
		DownloadInfo e = boxApk("e");
		install(act, "pkg.e");
		// e is installed and a is already online, so only c is added, wherever it sits in the box
		// list.
		assertEquals(Arrays.asList("game c", "game a", "game b"), insertLines(online, e, a, c));
		assertEquals(Arrays.asList("game c", "game a", "game b"), insertLines(online, c, a, e));
		// Game box APKs alone make the insert dialog.
		assertEquals(Arrays.asList("game c"), insertLines(Collections.emptyList(), c));
		install(act, "pkg.c");
		// Once pkg.c is installed, c drops out and only the online inserts remain.
		assertEquals(Arrays.asList("game a", "game b"), insertLines(online, c));
		// Nothing to insert: the ads show.
		assertNull(insertLines(Collections.emptyList(), c));
		assertEquals(Arrays.asList("game x"), lines(ShadowDialog.getLatestDialog()));
	}

	@Test
	public void pauseShowsAdsOnceAndNeedsAnActivity() throws Exception {
		platform.init(act, false, answers::add);
		idle();
		answers.clear();
		// Only insert a is set, so a pause shows the insert dialog with game a.
		platform.setCrossRecommendData(data(null, Arrays.asList(insert("a")), null, null));
		setStatic(ClickThrottle.class, null, "lastTime", 0L);

		platform.bdgamePause(act, answers::add);
		// The second call comes with no throttle reset in between and gives no answer, so answers
		// holds one success.
		platform.bdgamePause(act, answers::add);

		assertEquals(Arrays.asList("game a"), lines(AdDialogFactory.insertDialog));
		assertEquals(Arrays.asList("Pause : success!!!"), answers);
		setStatic(ClickThrottle.class, null, "lastTime", 0L);
		// With isBanShowFinish false in the isShow preferences, a pause gives no answer even after
		// a throttle reset.
		act.getSharedPreferences("isShow", 0).edit().putBoolean("isBanShowFinish", false).commit();
		platform.bdgamePause(act, answers::add);
		assertEquals(1, answers.size());
		setStatic(ClickThrottle.class, null, "lastTime", 0L);
		// A null activity is not ignored: it gets its own invalid-parameter answer.
		platform.bdgamePause(null, answers::add);
		assertEquals("Pause : param is invalid!!!", answers.get(1));
	}

	@Test
	public void exitDialogAnswersWhenThePlayerLeaves() {
		platform.bdgameExit(act, answers::add);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Clicking the positive button is the player choosing to leave; the answer is checked
		// after the main looper runs.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Arrays.asList("Exit : success!!!"), answers);
	}

	@Test
	public void stopStopsTheThreeServicesOnlyWhenOneRuns() {
		XLServiceManager manager = XLServiceManager.getInstance();
		// All three services are started first, so each has an intent for stop to use.
		manager.startInitService(act);
		manager.startSuspensionService(act, data(null, null, null, null));
		manager.startBannerService(act, new CrossRecommendData(0, 1, "g", null, null, null, null, null, null,
				null, 1, 0, null), false);

		// The activity manager reports no running service yet, so stop stops nothing.
		platform.stopSuspenstionService(act);
		assertNull(shadowOf(act.getApplication()).getNextStoppedService());

		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(act, XLSuspensionService.class);
		ActivityManager am = (ActivityManager) act.getSystemService(Context.ACTIVITY_SERVICE);
		// Listing the suspension service as running makes the next stop end all three, in the
		// order init, suspension, banner.
		shadowOf(am).setServices(Collections.singletonList(running));
		platform.stopSuspenstionService(act);
		List<String> stopped = new ArrayList<String>();
		Intent next;
		while ((next = shadowOf(act.getApplication()).getNextStoppedService()) != null) {
			stopped.add(next.getComponent().getClassName());
		}
		assertEquals(Arrays.asList(XLInitService.class.getName(), XLSuspensionService.class.getName(),
				XLBannerService.class.getName()), stopped);
	}

	/** A game box download of a game, through GPDownloadService bound by its intent filter. */
	static GPDownloadItemInput download(IDownloadService service, String url, String id, CountDownLatch ended)
			throws Exception {
		// The game id is the task key and the file name; the APK is saved as <id>.apk in the cache
		// directory, and the latch counts down when the service reports completion.
		GPDownloadItemInput item = new GPDownloadItemInput();
		item.setGameId(id);
		item.setGameName("game " + id);
		item.setPackageName("pkg." + id);
		item.setTaskKey(id);
		item.setDownloadUrl(url + id);
		item.setSavePath(new File(RuntimeEnvironment.getApplication().getCacheDir(), id + ".apk").getPath());
		item.setFlags(DownloadTask.FLAG_MOBILE_ALLOWED);
		service.addDownload(item, new AidlListener(id, new DownloadListener.Stub() {
			public void onProgress(GPDownloadItemInput item) {
			}

			public void onComplete(GPDownloadItemInput item) {
				ended.countDown();
			}
		}));
		return item;
	}

	@Test
	public void finishedGameBoxDownloadGetsADesktopIconUnlessInstalled() throws Exception {
		platform.init(act, false, answers::add);
		idle();
		// The served bytes are the app's whole resource package, so the download is a readable
		// APK.
		byte[] apk = Files.readAllBytes(new File("target/resources.ap_").toPath());
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Every path answers with the same bytes, so any game id downloads the same APK.
		server.createContext("/", ex -> {
			// no length: the download learns the size from what comes
			ex.sendResponseHeaders(200, 0);
			ex.getResponseBody().write(apk);
			ex.close();
		});
		server.start();
		// The service class is found by resolving the action within the app's package, then built
		// and bound directly through Robolectric.
		Intent bind = new Intent(GPDownloadService.SERVICE_ACTION).setPackage(act.getPackageName());
		String name = act.getPackageManager().resolveService(bind, 0).serviceInfo.name;
		Service box = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), bind).create().get();
		IDownloadService service = IDownloadService.DownloadServiceStub.asInterface(box.onBind(bind));
		// pkg.d counts as installed, so download d must get no icon.
		install(act, "pkg.d");

		CountDownLatch ended = new CountDownLatch(1);
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		GPDownloadItemInput c = download(service, url, "c", ended);
		// Each download is awaited up to 10 seconds before the main looper runs and the next step
		// starts.
		assertTrue(ended.await(10, TimeUnit.SECONDS));
		idle();
		ended = new CountDownLatch(1);
		download(service, url, "d", ended);
		assertTrue(ended.await(10, TimeUnit.SECONDS));
		idle();

		List<ShortcutInfo> pinned = act.getSystemService(ShortcutManager.class).getPinnedShortcuts();
		// Only c gets a pinned shortcut, labelled with its game name and opening the saved APK
		// file.
		assertEquals(1, pinned.size());
		assertEquals("game c", pinned.get(0).getShortLabel().toString());
		assertEquals(c.getSavePath(), pinned.get(0).getIntent().getData().getPath());
		// The download info file holds both APKs, and the ads read it.
		XLInitAdsManager.getInstance().showAdsOrNoticeViewDialog(act,
				data(null, Collections.emptyList(), null, null), null, false);
		assertEquals(Arrays.asList("game c", "game d"), lines(AdDialogFactory.insertDialog));
		// The saved size equals the number of bytes served, though the server sent no length.
		assertEquals(apk.length, ((List<DownloadInfo>) DownloadHelper.readObject(DownloadHelper.GAMEPLUS_DIR,
				DownloadHelper.DOWNLOAD_INFO_FILE)).get(0).getFileSize());
		// A listed APK gone from the disk gets no icon, and the next finished download still gets its own.
		XLInitAdsManager.downloadedInfoList.add(new DownloadInfo("g", "game g", "pkg.g", 1, "1.0",
				new File(act.getFilesDir(), "gone.apk").getPath(), url + "g", null, null, 1L));
		ended = new CountDownLatch(1);
		download(service, url, "e", ended);
		assertTrue(ended.await(10, TimeUnit.SECONDS));
		server.stop(0);
		idle();
		// Two shortcuts now, c's and e's.
		assertEquals(2, act.getSystemService(ShortcutManager.class).getPinnedShortcuts().size());
	}
}
