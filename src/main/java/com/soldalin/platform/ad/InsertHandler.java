package com.soldalin.platform.ad;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Puts the desktop icons of the game box downloads on the main thread.
 */
class InsertHandler extends Handler {
	private final XLInitAdsManager manager;

	InsertHandler(XLInitAdsManager manager) {
		super(Looper.getMainLooper());
		this.manager = manager;
	}

	@Override
	public void handleMessage(Message msg) {
		// Every message adds icons for the whole list, not only the newest download, whatever its
		// what is.
		manager.addDesktopIcon(XLInitAdsManager.downloadedInfoList);
	}
}
