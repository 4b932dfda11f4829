package com.soldalin.platform.single.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.soldalin.platform.ad.XLADSinglePlatform;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;

/**
 * Object files that the SDK keeps under the app's files directory, and installed-app checks.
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
		return context == null ? null : new File(new File(context.getFilesDir(), dir), name);
	}

	/** The object kept in dir/name, or null when there is none. */
	public static Object readObject(String dir, String name) {
		File file = objectFile(dir, name);
		if (file == null || !file.exists()) {
			return null;
		}
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			return in.readObject();
		} catch (Exception e) {
			return null;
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
}
