/*
 * Exercises the game-plus install pieces under Robolectric: the silent install service, the
 * notification receiver's cancel and click actions, the package-added receivers, and the
 * Parcelable round trips of the install and download types. setUp empties the static
 * StatisticsReporter.REPORTS list before each test, so report assertions see only what that test
 * caused. broadcast() sends through the application and drains the main looper before the test
 * asserts. packageBroadcast() calls the matching manifest receivers directly. The service test
 * polls the shadow's recorded broadcasts for up to ten seconds, because the failure broadcast may
 * not have been sent when startCommand returns.
 */
package com.soldalin.platform.gameplus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import com.soldalin.platform.gameplus.b.ApkFileManager;
import com.soldalin.platform.gameplus.broadcast.GPNotificaionReceiver;
import com.soldalin.platform.gameplus.broadcast.InstallBroadcaster;
import com.soldalin.platform.gameplus.download.GPDownloadItemInput;
import com.soldalin.platform.gameplus.install.GPInstallPacket;
import com.soldalin.platform.gameplus.install.GPSilentInstallService;
import com.soldalin.platform.gameplus.mode.AidlListener;
import com.soldalin.platform.gameplus.service.DownloadListener;
import com.soldalin.platform.gameplus.statistics.StatisticsReporter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GPInstallTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// REPORTS is static and outlives a test; clearing it here keeps the isEmpty and toString
		// checks free of reports from earlier tests.
		StatisticsReporter.REPORTS.clear();
	}

	private void broadcast(Intent intent) {
		app.sendBroadcast(intent);
		// sendBroadcast only queues delivery on the main looper; idling the looper runs the
		// receivers, so the assertions after broadcast() see their effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Robolectric registers manifest receivers by their actions only, so a "package:" broadcast never
	 * matches them; deliver it as the system does, to each receiver the manifest declares for it.
	 */
	private void packageBroadcast(Intent intent) throws Exception {
		// Each ResolveInfo names a receiver class, which is instantiated through its no-argument
		// constructor. onReceive then runs synchronously on the test thread, so no looper idling
		// is needed afterwards.
		for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
			((BroadcastReceiver) Class.forName(info.activityInfo.name).newInstance()).onReceive(app, intent);
		}
	}

	@Test
	public void silentInstallWithoutPmBroadcastsTheFailedItem() throws Exception {
		GPDownloadItemInput item = new GPDownloadItemInput();
		// The test does not create this file; the item only carries its path and name to the
		// service.
		item.setApkPath(new File(app.getCacheDir(), "g.apk").getPath());
		item.setGameName("Game");
		// The cast selects the Parcelable overload of putExtra, so the item travels as a
		// Parcelable and getParcelableExtra can read it back below.
		Intent start = new Intent(app, GPSilentInstallService.class)
				.putExtra(GPSilentInstallService.EXTRA_INSTALLER_PACK, (Parcelable) item);
		ServiceController<GPSilentInstallService> controller =
				Robolectric.buildService(GPSilentInstallService.class, start).create().startCommand(0, 1);
		Intent failed = null;
		// Polls every 20 ms until the failure broadcast is seen or 10 000 ms have passed; on
		// timeout failed stays null and the assertNotNull below reports it.
		for (long end = System.currentTimeMillis() + 10000; failed == null && System.currentTimeMillis() < end; ) {
			List<Intent> sent = shadowOf(app).getBroadcastIntents();
			// Scanning a snapshot array rather than the live list means broadcasts added during
			// the scan cannot disturb the iteration.
			for (Intent intent : sent.toArray(new Intent[0])) {
				if (InstallBroadcaster.ACTION_INSTALL_FAILED.equals(intent.getAction())) {
					failed = intent;
				}
			}
			Thread.sleep(20);
		}
		// The service is destroyed before any assertion runs, so it is torn down whether or not
		// the checks pass.
		controller.destroy();
		assertNotNull("install failure broadcast", failed);
		// The failure broadcast is limited to the app's own package, and its extra carries the
		// same apk path that was sent in.
		assertEquals(app.getPackageName(), failed.getPackage());
		GPDownloadItemInput sentItem = failed.getParcelableExtra(GPSilentInstallService.EXTRA_INSTALLER_PACK);
		assertEquals(item.getApkPath(), sentItem.getApkPath());
		// A failed silent install leaves no statistics report.
		assertTrue(StatisticsReporter.REPORTS.isEmpty());
	}

	@Test
	public void notificationCancelActionCancelsIt() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(7, new Notification.Builder(app, "gp").setSmallIcon(android.R.drawable.stat_sys_download_done).build());
		assertNotNull(shadowOf(nm).getNotification(7));
		// The cancel action carries the id 7 used in notify above, and the receiver removes
		// exactly that notification.
		broadcast(new Intent(GPNotificaionReceiver.ACTION_CANCLE_NOTIFICATION)
				.putExtra(GPNotificaionReceiver.ARG_NOTIFICATION_ID, 7));
		assertNull(shadowOf(nm).getNotification(7));
	}

	@Test
	public void notificationClickStartsInstallerOnlyWithApkPath() {
		// Without an apk path the click action starts nothing; with one, it starts an ACTION_VIEW
		// intent whose data is a file Uri of that path and whose type is the apk MIME type.
		broadcast(new Intent(GPNotificaionReceiver.ACTION_DO_CLICK_ACTION)
				.putExtra(GPNotificaionReceiver.ARG_ACTION_EXTRA_GAME_NAME, "Game"));
		assertNull(shadowOf(app).getNextStartedActivity());
		broadcast(new Intent(GPNotificaionReceiver.ACTION_DO_CLICK_ACTION)
				.putExtra(GPNotificaionReceiver.ARG_ACTION_EXTRA_APK_PATH, "/sdcard/gp/game.apk"));
		Intent installer = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals(Uri.fromFile(new File("/sdcard/gp/game.apk")), installer.getData());
		assertEquals("application/vnd.android.package-archive", installer.getType());
	}

	@Test
	public void packageAddedDeletesCachedApkAndReportsTheInstall() throws Exception {
		// The test creates an empty file where ApkFileManager keeps the cached apk of com.game.x,
		// so its deletion can be observed.
		File apk = new File(ApkFileManager.getInstance().getApkFilePath(app, "com.game.x"));
		apk.getParentFile().mkdirs();
		assertTrue(apk.createNewFile());
		// The package name travels only in the "package:" data Uri, as in the system's broadcast.
		packageBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.game.x")));
		assertFalse(apk.exists());
		// the system's broadcast has no extras: the install receiver reports the package of its data
		assertEquals("[package_installed,null,com.game.x]", StatisticsReporter.REPORTS.toString());
	}

	@Test
	public void installPackageReceiverReportsGameInstall() throws Exception {
		// With the gp_game_id and gp_game_pkg extras present, the report carries the id "42" where
		// the extra-less broadcast gave null.
		packageBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.game.y"))
				.putExtra("gp_game_id", "42").putExtra("gp_game_pkg", "com.game.y"));
		assertEquals("[package_installed,42,com.game.y]", StatisticsReporter.REPORTS.toString());
	}

	/**
	 * Returns the raw bytes of one writeToParcel call, letting two objects be compared field by
	 * field without an equals method; the bytes are copied out before the parcel goes back to the
	 * pool.
	 */
	private static byte[] marshall(Parcelable p) {
		Parcel parcel = Parcel.obtain();
		p.writeToParcel(parcel, 0);
		byte[] bytes = parcel.marshall();
		parcel.recycle();
		return bytes;
	}

	/**
	 * Writes p, appends "tail", rewinds and reads the object back through creator. The final
	 * readString check proves that createFromParcel consumed exactly the bytes writeToParcel
	 * produced; reading too few or too many would leave something other than "tail".
	 */
	private static <T> T roundTrip(Parcelable p, Parcelable.Creator<T> creator) {
		Parcel parcel = Parcel.obtain();
		p.writeToParcel(parcel, 0);
		parcel.writeString("tail");
		parcel.setDataPosition(0);
		T back = creator.createFromParcel(parcel);
		assertEquals("tail", parcel.readString());
		parcel.recycle();
		return back;
	}

	@Test
	public void parcelablesComeBackWhole() {
		GPInstallPacket packet = new GPInstallPacket();
		packet.setApkPath("/a.apk");
		packet.setGameId("1");
		packet.setGameName("Game");
		packet.setGamePkg("com.game");
		assertEquals(packet.toString(), roundTrip(packet, GPInstallPacket.CREATOR).toString());

		GPDownloadItemInput item = new GPDownloadItemInput("1", "Game", "http://h/g.apk", "/s", "com.game", "/a",
				2, "1.0", "key", 300L, 40, 120L, 300L, "x", "sum", 3, 1, 5, "tag", "data");
		GPDownloadItemInput itemBack = roundTrip(item, GPDownloadItemInput.CREATOR);
		// Re-marshalling the copy and comparing bytes covers every field written from the twenty
		// constructor arguments, not only those with getters.
		assertArrayEquals(marshall(item), marshall(itemBack));
		// For this item, getFileSizeText gives "300".
		assertEquals("300", itemBack.getFileSizeText());

		DownloadListener listener = new DownloadListener.Stub() {
			@Override
			public void onProgress(GPDownloadItemInput item) {
			}

			@Override
			public void onComplete(GPDownloadItemInput item) {
			}
		};
		// Within one process, a Binder written to a Parcel reads back as the same local object,
		// which assertSame relies on to get the identical listener instance back.
		AidlListener aidlBack = roundTrip(new AidlListener("client", listener), AidlListener.CREATOR);
		assertEquals("client", aidlBack.getName());
		assertSame(listener, aidlBack.getListener());
	}
}
