package com.soldalin.platform.single.util;

import android.util.Log;

/**
 * Named logger of the single-game SDK, writing to the Android log under its tag.
 */
public class Logger {
	private final String tag;

	private Logger(String tag) {
		this.tag = tag;
	}

	public static Logger getLogger(String tag) {
		return new Logger(tag);
	}

	public void d(String msg) {
		Log.d(tag, msg);
	}

	/**
	 * Same as d: both write at debug level under the tag.
	 */
	public void debug(String msg) {
		Log.d(tag, msg);
	}

	public void info(String msg) {
		Log.i(tag, msg);
	}
}
