package com.soldalin.platform.gameplus.manager;

import android.app.Application;

import com.soldalin.platform.gameplus.manager.listener.IGPDownloadCallbackListener;

/**
 * The game box inside the single-game SDK: keeps the application and the listener of finished
 * downloads, and tells whether a downloaded APK can be installed.
 */
public class GamePlusManager {
	private static final GamePlusManager INSTANCE = new GamePlusManager();

	private Application application;
	private IGPDownloadCallbackListener downloadCallbackListener;

	public static GamePlusManager getInstance() {
		return INSTANCE;
	}

	public void init(Application application, String channel, String param) {
		this.application = application;
	}

	public void setDownloadCallbackListener(IGPDownloadCallbackListener listener) {
		downloadCallbackListener = listener;
	}

	/** True when the file at apkPath is an APK that the package manager can read. */
	public boolean isApkValid(String apkPath) {
		return application.getPackageManager().getPackageArchiveInfo(apkPath, 0) != null;
	}
}
