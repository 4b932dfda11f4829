package com.soldalin.platform.gameplus.manager.listener;

import com.soldalin.platform.gameplus.mode.DownloadInfo;

/**
 * Told when the game box has downloaded an APK.
 */
public interface IGPDownloadCallbackListener {
	/**
	 * Called on the main thread, after the download info file has been written.
	 */
	void onDownloadFinished(DownloadInfo info);
}
