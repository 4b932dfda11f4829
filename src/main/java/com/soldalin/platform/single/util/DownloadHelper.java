package com.soldalin.platform.single.util;

import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import java.util.Locale;

/**
 * Downloads through the system DownloadManager, and the file and package checks around them.
 */
public class DownloadHelper {

	/** A size in bytes as megabytes with two decimals (the caller appends the unit). */
	public static String formatSize(long bytes) {
		return String.format(Locale.US, "%.2f", bytes / 1024.0 / 1024.0);
	}

	/** The DownloadManager status of the download, or -1 when it has none. */
	public static int getDownloadStatus(Context context, long downloadId) {
		DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		Cursor cursor = dm.query(new DownloadManager.Query().setFilterById(downloadId));
		if (cursor == null) {
			return -1;
		}
		try {
			if (!cursor.moveToFirst()) {
				return -1;
			}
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
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
		DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadQueue.getInstance(context).putDownloadId(packageName, dm.enqueue(request));
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
