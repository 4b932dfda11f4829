/*
 * One downloaded APK as a Serializable value; GamePlusManager appends each to the list it writes
 * to the download info file.
 */
package com.soldalin.platform.gameplus.mode;

import java.io.Serializable;

/**
 * An APK that the game box has downloaded, as its download info file keeps it.
 */
public class DownloadInfo implements Serializable {
	/**
	 * Fixed at 1 so saved lists still read after compatible changes; changing it makes older
	 * download info files fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private final String gameId;
	/**
	 * GamePlusManager fills this with the item's game name.
	 */
	private final String apkName;
	private final String packageName;
	/**
	 * Taken from the downloaded archive itself, not from the download item.
	 */
	private final int versionCode;
	private final String versionName;
	private final String apkPath;
	private final String downloadUrl;
	/**
	 * GamePlusManager.onDownloadFinished passes null for this and for description.
	 */
	private final String iconUrl;
	private final String description;
	/**
	 * Bytes; GamePlusManager passes the item's total bytes, which DownloadTask sets to the bytes
	 * actually received.
	 */
	private final long fileSize;

	public DownloadInfo(String gameId, String apkName, String packageName, int versionCode,
			String versionName, String apkPath, String downloadUrl, String iconUrl,
			String description, long fileSize) {
		this.gameId = gameId;
		this.apkName = apkName;
		this.packageName = packageName;
		this.versionCode = versionCode;
		this.versionName = versionName;
		this.apkPath = apkPath;
		this.downloadUrl = downloadUrl;
		this.iconUrl = iconUrl;
		this.description = description;
		this.fileSize = fileSize;
	}

	public String getGameId() {
		return gameId;
	}

	public String getApkName() {
		return apkName;
	}

	public String getPackageName() {
		return packageName;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public String getApkPath() {
		return apkPath;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getDescription() {
		return description;
	}

	public long getFileSize() {
		return fileSize;
	}
}
