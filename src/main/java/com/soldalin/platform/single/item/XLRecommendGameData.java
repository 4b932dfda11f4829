package com.soldalin.platform.single.item;

import java.io.Serializable;

/**
 * One recommended game: what the ads and banners show and what the download screen downloads.
 */
public class XLRecommendGameData implements Serializable {
	/**
	 * Part of the cached recommend data. A changed field type makes older cms files fail to read,
	 * and readObject then gives null. A renamed field reads back as its default.
	 */
	private static final long serialVersionUID = 1L;

	private String gameId;
	private String gameName;
	private String apkName;
	private String apkSize;
	private String gameDownloadUrl;
	private String packageName;
	private String gameDesc;
	private String gameIconUrl;
	private String hDownApkName;
	/**
	 * Flags are held as ints and returned raw. They are 0 when never set.
	 */
	private int isSupportHDown;
	private int gameDownloadType;
	/**
	 * Has no setter, so it is 0 unless read back from a file. With DownloadHelper.isInstalled, 0
	 * accepts any installed version.
	 */
	private int versionCode;

	public String getGameId() {
		return gameId;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public String getGameName() {
		return gameName;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	public String getApkName() {
		return apkName;
	}

	public void setApkName(String apkName) {
		this.apkName = apkName;
	}

	public String getApkSize() {
		return apkSize;
	}

	public void setApkSize(String apkSize) {
		this.apkSize = apkSize;
	}

	public String getGameDownloadUrl() {
		return gameDownloadUrl;
	}

	public void setGameDownloadUrl(String gameDownloadUrl) {
		this.gameDownloadUrl = gameDownloadUrl;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getGameDesc() {
		return gameDesc;
	}

	public void setGameDesc(String gameDesc) {
		this.gameDesc = gameDesc;
	}

	public String getGameIconUrl() {
		return gameIconUrl;
	}

	public void setGameIconUrl(String gameIconUrl) {
		this.gameIconUrl = gameIconUrl;
	}

	/**
	 * Only stored. This class has no getter for it.
	 */
	public void sethDownApkName(String hDownApkName) {
		this.hDownApkName = hDownApkName;
	}

	public int getIsSupportHDown() {
		return isSupportHDown;
	}

	public void setIsSupportHDown(int isSupportHDown) {
		this.isSupportHDown = isSupportHDown;
	}

	public int getgameDownloadType() {
		return gameDownloadType;
	}

	public void setgameDownloadType(int gameDownloadType) {
		this.gameDownloadType = gameDownloadType;
	}

	public int getVersionCode() {
		return versionCode;
	}
}
