package com.soldalin.platform.gameplus.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Silent install of a downloaded APK.
 */
public class InstallHelper {
	private static final String TAG = "InstallHelper";

	/**
	 * Device operation: runs the device's package manager tool, {@code /system/bin/pm install -r <apk>},
	 * which installs without the installer screen only for a system app (INSTALL_PACKAGES) or on a rooted
	 * device; elsewhere pm refuses. Returns 1 when pm prints "Success", -1 otherwise.
	 */
	public static int installSilently(Context context, String apkPath) {
		try {
			// Error output is merged into standard output, so one reader drains both streams
			// before waitFor.
			Process process = new ProcessBuilder("/system/bin/pm", "install", "-r", apkPath)
					.redirectErrorStream(true).start();
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			boolean success = false;
			String line;
			while ((line = reader.readLine()) != null) {
				// Any line starting with "Success" counts. Both that line and a zero exit code are
				// needed to return 1.
				success |= line.startsWith("Success");
			}
			reader.close();
			return process.waitFor() == 0 && success ? 1 : -1;
		} catch (Exception e) {
			// A failure to start, read or wait ends as -1, the same as a refusal by pm.
			LogUtil.e(TAG, "pm install failed: " + e);
			return -1;
		}
	}
}
