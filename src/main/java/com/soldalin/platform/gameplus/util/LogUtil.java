package com.soldalin.platform.gameplus.util;

import android.util.Log;

/**
 * Log lines of the game box.
 */
public class LogUtil {

	/**
	 * Passes the caller's tag and message straight to android.util.Log.
	 */
	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}
}
