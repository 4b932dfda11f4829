package com.soldalin.platform.gameplus.b;

import android.content.Context;

import java.io.File;

/**
 * Where the game box keeps a downloaded APK: {@code <external files>/gameplus/<package>.apk}.
 */
public class ApkFileManager {
	private static final ApkFileManager INSTANCE = new ApkFileManager();

	public static ApkFileManager getInstance() {
		return INSTANCE;
	}

	/** The cached APK path for a package, or null without external storage. */
	public String getApkFilePath(Context context, String packageName) {
		// An app-specific external dir, which is removed with the app. It is null when external
		// storage is not available.
		File dir = context.getExternalFilesDir("gameplus");
		return dir == null ? null : new File(dir, packageName + ".apk").getPath();
	}
}
