/*
 * Hands the recommend data to the service manager, which starts the floating window of recommended
 * games.
 */
package com.soldalin.platform.ad.suspend;

import android.app.Activity;

import com.soldalin.platform.single.item.XLCrossRecommendData;

/**
 * Starts the floating window of the recommended games.
 */
public class SuspendHelper {
	private static final SuspendHelper INSTANCE = new SuspendHelper();

	public static SuspendHelper getInstance() {
		return INSTANCE;
	}

	public void showSuspension(Activity act, XLCrossRecommendData data) {
		// Only delegates; the service manager decides how the window starts.
		XLServiceManager.getInstance().startSuspensionService(act, data);
	}
}
