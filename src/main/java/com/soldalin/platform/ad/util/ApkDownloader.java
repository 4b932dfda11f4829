package com.soldalin.platform.ad.util;

import android.content.Context;
import android.content.Intent;

import com.soldalin.platform.ad.suspend.SuspensionWindow;
import com.soldalin.platform.ad.ui.XLStartDownloadActivity;
import com.soldalin.platform.single.item.XLRecommendGameData;
import com.soldalin.platform.single.util.DownloadHelper;

/**
 * Takes a recommended game to the download screen, or opens it when it is installed already.
 */
public class ApkDownloader {
	private static final ApkDownloader INSTANCE = new ApkDownloader();

	/**
	 * The single instance holds one pending game at a time, from prepare until show.
	 */
	private XLRecommendGameData gameData;
	private int type;
	private boolean transparent;

	public static ApkDownloader getInstance() {
		return INSTANCE;
	}

	/**
	 * Opens the game and answers true when it is installed at versionCode or newer; otherwise
	 * keeps type, the download type for the screen's statistics, and answers false.
	 */
	public boolean startDownload(Context context, String gameId, String apkName, String apkSize,
			String packageName, int versionCode, int type) {
		// Stored before the install check, so show uses the last type given, whichever way this
		// returns.
		this.type = type;
		if (!DownloadHelper.isInstalled(context, packageName, versionCode)) {
			return false;
		}
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
		// A package that is installed but has no launch intent answers false, the same as one not
		// installed.
		if (launch == null) {
			return false;
		}
		context.startActivity(launch);
		return true;
	}

	/** window: the floating window that asks, which hides under the screen; none from a banner. */
	public void prepare(SuspensionWindow window, XLRecommendGameData gameData, boolean transparent) {
		// window may be null, as a banner tap passes none.
		if (window != null) {
			window.hide();
		}
		this.gameData = gameData;
		this.transparent = transparent;
	}

	/** Opens the download screen for the prepared game. */
	public void show(Context context) {
		Intent intent = new Intent(context, XLStartDownloadActivity.class);
		intent.putExtra("intent_data_xl_down_load_game_data", gameData);
		intent.putExtra("intent_data_xl_down_load_game_type", type);
		// 0 asks for a transparent screen, 1 for an opaque one.
		intent.putExtra("intent_data_xl_down_load_game_flag", transparent ? 0 : 1);
		// NEW_TASK lets context be a service or application context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
