package com.soldalin.platform.single.util;

import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.soldalin.platform.ad.XLADSinglePlatform;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Locale;

/**
 * Object files that the SDK keeps under the app's files directory, downloads through the system
 * DownloadManager, and installed-app checks.
 */
public class DownloadHelper {
	public static final String CMS_DIR = "cms";
	public static final String CMS_FILE = "cms.obj";
	public static final String STATISTICS_DIR = "statistics";
	public static final String DOWNLOAD_STATISTICS_FILE = "download_statistics.obj";
	public static final String INSTALL_STATISTICS_FILE = "install_statistics.obj";
	public static final String GAMEPLUS_DIR = "gameplus";
	public static final String DOWNLOAD_INFO_FILE = "download_info.obj";

	/** The file dir/name under the files directory, or null before the ad platform has a context. */
	private static File objectFile(String dir, String name) {
		Context context = XLADSinglePlatform.getInstance().getContext();
		// Files live at <filesDir>/<dir>/<name>, e.g. files/cms/cms.obj.
		return context == null ? null : new File(new File(context.getFilesDir(), dir), name);
	}

	/** The object kept in dir/name, or null when there is none. */
	public static Object readObject(String dir, String name) {
		File file = objectFile(dir, name);
		if (file == null || !file.exists()) {
			return null;
		}
		// Any read error, including a class that no longer matches the file, gives null just like
		// a missing file.
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			return in.readObject();
		} catch (Exception e) {
			return null;
		}
	}

	/** Keeps the object in dir/name; nothing is kept before the ad platform has a context. */
	public static void writeObject(String dir, String name, Serializable object) {
		File file = objectFile(dir, name);
		if (file == null) {
			return;
		}
		// Creates the folder on first write. If mkdirs fails, the write below fails and ends in
		// the catch.
		file.getParentFile().mkdirs();
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject(object);
		} catch (Exception e) {
			// A failed write deletes the partial file, so the next read finds nothing rather than
			// a broken object.
			file.delete();
		}
	}

	public static void deleteObject(String dir, String name) {
		File file = objectFile(dir, name);
		if (file != null) {
			file.delete();
		}
	}

	/** True when packageName is installed at versionCode or newer. */
	public static boolean isInstalled(Context context, String packageName, int versionCode) {
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0).versionCode >= versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** A size in bytes as megabytes with two decimals (the caller appends the unit). */
	public static String formatSize(long bytes) {
		// Example: 5,767,168 bytes is 5.5 MB, giving "5.50". Locale.US keeps the point as the
		// decimal mark whatever the device locale.
		return String.format(Locale.US, "%.2f", bytes / 1024.0 / 1024.0);
	}

	/** The DownloadManager status of the download, or -1 when it has none. */
	public static int getDownloadStatus(Context context, long downloadId) {
		DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		// An unknown id gives an empty cursor, which the check below turns into -1.
		Cursor cursor = dm.query(new DownloadManager.Query().setFilterById(downloadId));
		if (cursor == null) {
			return -1;
		}
		try {
			if (!cursor.moveToFirst()) {
				return -1;
			}
			// The value is one of DownloadManager's STATUS_ constants.
			return cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
		} finally {
			cursor.close();
		}
	}

	/** Enqueues the download into the public Downloads folder and keeps its id under the package. */
	public static void startDownload(Context context, String fileName, String gameName,
			String url, String packageName, String gameId) {
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setTitle(gameName);
		// The notification stays after completion until the user taps or clears it.
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
		DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		// enqueue returns at once. The id kept under packageName is how this download is found
		// again.
		DownloadQueue.getInstance(context).putDownloadId(packageName, dm.enqueue(request));
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		// Version 0 accepts any installed version.
		return isInstalled(context, packageName, 0);
	}
}
