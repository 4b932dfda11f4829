package com.soldalin.platform.ad.util;

/**
 * Drops taps and calls that follow the previous one too closely.
 */
public class ClickThrottle {
	private static final int MIN_INTERVAL = 1000;
	/**
	 * Shared by every caller, so a tap anywhere throttles all the others.
	 */
	private static long lastTime;

	/** True when the last accepted call was less than a second ago. */
	public static boolean isTooFrequent() {
		return isFastClick(MIN_INTERVAL);
	}

	/** True when the last accepted call was less than interval ms ago; otherwise this call is accepted. */
	public static synchronized boolean isFastClick(int interval) {
		long now = System.currentTimeMillis();
		// A rejected call does not move lastTime, so steady tapping gets through once per
		// interval.
		if (now - lastTime < interval) {
			return true;
		}
		lastTime = now;
		return false;
	}
}
