package com.soldalin.platform.gameplus.manager;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.soldalin.platform.gameplus.download.GPDownloadItemInput;
import com.soldalin.platform.gameplus.manager.listener.IGPDownloadCallbackListener;
import com.soldalin.platform.gameplus.mode.DownloadInfo;
import com.soldalin.platform.single.util.DownloadHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The game box inside the single-game SDK: keeps the application and the listener of finished
 * downloads, keeps the download info file of the downloaded APKs, and tells whether a downloaded
 * APK can be installed.
 */
public class GamePlusManager {
	private static final GamePlusManager INSTANCE = new GamePlusManager();

	/**
	 * Set by init. isApkValid reads it, so it must run after init.
	 */
	private Application application;
	private IGPDownloadCallbackListener downloadCallbackListener;

	public static GamePlusManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Only the application is kept, and a later init replaces it.
	 */
	public void init(Application application, String channel, String param) {
		this.application = application;
	}

	public void setDownloadCallbackListener(IGPDownloadCallbackListener listener) {
		downloadCallbackListener = listener;
	}

	/**
	 * A download of the download service has finished: when it is an APK, it joins the download info
	 * file, and the download listener hears of it. Runs on the main thread.
	 */
	@SuppressWarnings("unchecked")
	public void onDownloadFinished(Context context, GPDownloadItemInput item) {
		PackageInfo apk = context.getPackageManager().getPackageArchiveInfo(item.getSavePath(), 0);
		// If the package manager cannot read the file as an APK, nothing is recorded and the
		// listener is not told.
		if (apk == null) {
			return;
		}
		// versionCode comes from the APK file itself, the rest from the download item. The icon
		// and description stay null.
		DownloadInfo info = new DownloadInfo(item.getGameId(), item.getGameName(), item.getPackageName(),
				apk.versionCode, item.getVersionName(), item.getSavePath(),
				item.getDownloadUrl(), null, null, item.getTotalBytes());
		// Read, append, write: the whole file is rewritten each time. A package downloaded again
		// is added once more, not replaced.
		ArrayList<DownloadInfo> infos = new ArrayList<DownloadInfo>();
		List<DownloadInfo> saved = (List<DownloadInfo>) DownloadHelper.readObject(DownloadHelper.GAMEPLUS_DIR,
				DownloadHelper.DOWNLOAD_INFO_FILE);
		// A null read starts from an empty list.
		if (saved != null) {
			infos.addAll(saved);
		}
		infos.add(info);
		DownloadHelper.writeObject(DownloadHelper.GAMEPLUS_DIR, DownloadHelper.DOWNLOAD_INFO_FILE, infos);
		// With no listener set, the file is still written.
		if (downloadCallbackListener != null) {
			downloadCallbackListener.onDownloadFinished(info);
		}
	}

	/** True when the file at apkPath is an APK that the package manager can read. */
	public boolean isApkValid(String apkPath) {
		return application.getPackageManager().getPackageArchiveInfo(apkPath, 0) != null;
	}
}
