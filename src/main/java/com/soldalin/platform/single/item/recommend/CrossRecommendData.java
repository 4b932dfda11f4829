package com.soldalin.platform.single.item.recommend;

import java.io.Serializable;

/**
 * The banner's game and how the banner shows it: showStyle 0 fixed, 1 sliding; showTime 0 a
 * second after start, 1 at once.
 */
public class CrossRecommendData implements Serializable {
	/**
	 * Every field is set once in the constructor and never changes.
	 */
	private static final long serialVersionUID = 1L;

	private final int showStyle;
	private final int showTime;
	private final String gameId;
	private final String gameName;
	private final String gameDesc;
	private final String gameIconUrl;
	private final String apkName;
	private final String apkSize;
	private final String packageName;
	private final String gameDownloadUrl;
	private final int downloadType;
	private final int supportHDown;
	private final String hDownApkName;

	/**
	 * The arguments are positional, with many Strings side by side. Swapping two still compiles
	 * but mixes up the fields, so keep the order shown.
	 */
	public CrossRecommendData(int showStyle, int showTime, String gameId, String gameName,
			String gameDesc, String gameIconUrl, String apkName, String apkSize, String packageName,
			String gameDownloadUrl, int downloadType, int supportHDown, String hDownApkName) {
		this.showStyle = showStyle;
		this.showTime = showTime;
		this.gameId = gameId;
		this.gameName = gameName;
		this.gameDesc = gameDesc;
		this.gameIconUrl = gameIconUrl;
		this.apkName = apkName;
		this.apkSize = apkSize;
		this.packageName = packageName;
		this.gameDownloadUrl = gameDownloadUrl;
		this.downloadType = downloadType;
		this.supportHDown = supportHDown;
		this.hDownApkName = hDownApkName;
	}

	/**
	 * showStyle and showTime take only the values in the class note. No other value is given a
	 * meaning here.
	 */
	public int getShowStyle() {
		return showStyle;
	}

	public int getShowTime() {
		return showTime;
	}

	public String getGameId() {
		return gameId;
	}

	public String getGameName() {
		return gameName;
	}

	public String getGameDesc() {
		return gameDesc;
	}

	public String getGameIconUrl() {
		return gameIconUrl;
	}

	public String getApkName() {
		return apkName;
	}

	public String getApkSize() {
		return apkSize;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getGameDownloadUrl() {
		return gameDownloadUrl;
	}

	public int getDownloadType() {
		return downloadType;
	}

	/** 1 when the game can be fetched through the game-search app. */
	public int isSupportHDown() {
		return supportHDown;
	}

	public String getHDownApkName() {
		return hDownApkName;
	}
}
