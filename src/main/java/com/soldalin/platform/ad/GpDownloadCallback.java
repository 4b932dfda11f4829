package com.soldalin.platform.ad;

import com.soldalin.platform.gameplus.manager.listener.IGPDownloadCallbackListener;
import com.soldalin.platform.gameplus.mode.DownloadInfo;

/**
 * Game box download listener of XLInitAdsManager: a finished download joins the session's list,
 * and the insert handler adds the desktop icons on the main thread.
 */
class GpDownloadCallback implements IGPDownloadCallbackListener {
	private final XLInitAdsManager manager;

	GpDownloadCallback(XLInitAdsManager manager) {
		this.manager = manager;
	}

	/**
	 * Called from GamePlusManager on the main thread. The list is added to first, so the queued
	 * message already sees the new entry.
	 */
	@Override
	public void onDownloadFinished(DownloadInfo info) {
		XLInitAdsManager.downloadedInfoList.add(info);
		manager.getInsertHandler().sendEmptyMessage(0);
	}
}
