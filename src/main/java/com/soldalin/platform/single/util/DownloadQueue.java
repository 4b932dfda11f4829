package com.soldalin.platform.single.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The DownloadManager id of each package's latest download, kept in shared preferences so that
 * every instance, and a later run, sees the same ids.
 */
public class DownloadQueue {
	private static final String PREFS_NAME = "xl_download_queue";
	private final SharedPreferences prefs;

	private DownloadQueue(Context context) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Each call makes a new instance, but all read the same preferences file, so every instance
	 * sees the same ids.
	 */
	public static DownloadQueue getInstance(Context context) {
		return new DownloadQueue(context);
	}

	/** The id of the package's latest download, or 0 when there is none. */
	public long getDownloadId(String packageName) {
		return prefs.getLong(packageName, 0);
	}

	/**
	 * apply writes to disk in the background; reads in this process see the new id at once.
	 */
	public void putDownloadId(String packageName, long downloadId) {
		prefs.edit().putLong(packageName, downloadId).apply();
	}
}
