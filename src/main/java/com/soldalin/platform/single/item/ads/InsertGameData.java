package com.soldalin.platform.single.item.ads;

import java.io.Serializable;

/**
 * One game of an insert screen, from the online data or from the game box (source type -1).
 */
public class InsertGameData implements Serializable {
	/**
	 * Filled field by field through setters. Strings never set stay null, and sourceType stays 0.
	 */
	private static final long serialVersionUID = 1L;

	private String iconUrl;
	private String downloadUrl;
	private String name;
	private String gameId;
	private String description;
	private String fileSize;
	private String versionName;
	private String packageName;
	private String extraInfo;
	/**
	 * -1 marks a game from the game box. Other values come from the online data.
	 */
	private int sourceType;

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGameId() {
		return gameId;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}

	public void setSourceType(int sourceType) {
		this.sourceType = sourceType;
	}
}
