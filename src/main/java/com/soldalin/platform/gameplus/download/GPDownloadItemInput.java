/*
 * Holds the description and live progress of one download task and carries it between processes,
 * through an Android Parcel or through Java serialization. Callers fill it with the long
 * constructor or the setters, then update progress, byte counts, retries and state as a download
 * runs, and read them back through the getters. writeToParcel flattens the fields in a fixed
 * order, and the shared CREATOR rebuilds an instance from that same sequence.
 */
package com.soldalin.platform.gameplus.download;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class GPDownloadItemInput implements Parcelable, Serializable {
	String gameId;
	String gameName;
	String downloadUrl;
	String savePath;
	String packageName;
	String apkPath;
	int state;
	String versionName;
	String taskKey;
	String fileSizeText;
	long fileSize;
	int progress;
	long downloadedBytes;
	long totalBytes;
	String extra;
	String checksum;
	int retryCount;
	int flags;
	int priority;
	String tag;
	String extraData;

	/**
	 * Status codes for the state field; nothing in this class checks state against them, since the
	 * constructor and setState store any int as given.
	 */
	public static final int STATUS_IDLE = 0;
	public static final int STATUS_DOWNLOADING = 1;
	public static final int STATUS_PAUSED = 2;
	public static final int STATUS_FINISHED = 3;
	public static final int STATUS_FAILED = 4;

	/**
	 * Leaves every String field null and every number zero until the setters fill them.
	 */
	public GPDownloadItemInput() {
	}

	public GPDownloadItemInput(
            String gameId,
            String gameName,
            String downloadUrl,
			String savePath,
			String packageName,
			String apkPath,
			int state,
            String versionName,
            String taskKey,
            long fileSize,
            int progress,
            long downloadedBytes,
            long totalBytes,
            String extra,
            String checksum,
            int retryCount,
            int flags,
            int priority,
            String tag,
            String extraData) {
		this.gameId = gameId;
		this.gameName = gameName;
        this.downloadUrl = downloadUrl;
		this.savePath = savePath;
		this.packageName = packageName;
		this.apkPath = apkPath;
		this.state = state;
        this.versionName = versionName;
        this.taskKey = taskKey;
        // fileSizeText is derived once here as the decimal form of fileSize, so 1048576 becomes
        // "1048576". setFileSize does not touch it, so after a later setFileSize the two fields
        // differ unless setFileSizeText is also called.
        this.fileSizeText = String.valueOf(fileSize);
        this.fileSize = fileSize;
        this.progress = progress;
        this.downloadedBytes = downloadedBytes;
        this.totalBytes = totalBytes;
        this.extra = extra;
        this.checksum = checksum;
        this.retryCount = retryCount;
        this.flags = flags;
        this.priority = priority;
        this.tag = tag;
        this.extraData = extraData;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public void setDownloadedBytes(long downloadedBytes) {
		this.downloadedBytes = downloadedBytes;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public long getDownloadedBytes() {
		return downloadedBytes;
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	public void setTotalBytes(long totalBytes) {
		this.totalBytes = totalBytes;
	}

	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}

	public long getTotalBytes() {
		return totalBytes;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public String getExtra() {
		return extra;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	@Override
	public int describeContents() {
		// Returns 0 because no field is a file descriptor.
		return 0;
	}

	public String getChecksum() {
		return checksum;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public int getFlags() {
		return flags;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public int getPriority() {
		return priority;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getGameId() {
		return gameId;
	}

	public void setTaskKey(String taskKey) {
		this.taskKey = taskKey;
	}

	public String getGameName() {
		return gameName;
	}

	public void setFileSizeText(String fileSizeText) {
		this.fileSizeText = fileSizeText;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setApkPath(String apkPath) {
		this.apkPath = apkPath;
	}

	public String getSavePath() {
		return savePath;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setExtraData(String extraData) {
		this.extraData = extraData;
	}

	public int getState() {
		return state;
	}

	public String getVersionName() {
		return versionName;
	}

	public String getTaskKey() {
		return taskKey;
	}

	public String getFileSizeText() {
		return fileSizeText;
	}

	public long getFileSize() {
		return fileSize;
	}

	public String getApkPath() {
		return apkPath;
	}

	public String getTag() {
		return tag;
	}

	public String getExtraData() {
		return extraData;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes twenty values in declaration order, leaving out fileSizeText. The creator must
		// read strings, ints and longs back in exactly this sequence; adding, removing or
		// reordering a write here without the same change on the reading side shifts every later
		// field.
		dest.writeString(gameId);
		dest.writeString(gameName);
		dest.writeString(downloadUrl);
		dest.writeString(savePath);
		dest.writeString(packageName);
		dest.writeString(apkPath);
		dest.writeInt(state);
		dest.writeString(versionName);
		dest.writeString(taskKey);
		dest.writeLong(fileSize);
		dest.writeInt(progress);
		dest.writeLong(downloadedBytes);
		dest.writeLong(totalBytes);
		dest.writeString(extra);
		dest.writeString(checksum);
		dest.writeInt(retryCount);
		// The parameter flags shadows the field of the same name, so this.flags is needed to write
		// the task's own flags rather than the Parcelable write flags.
		dest.writeInt(this.flags);
		dest.writeInt(priority);
		dest.writeString(tag);
        dest.writeString(extraData);
	}

	/**
	 * Android looks this field up by the name CREATOR when unmarshalling, so it must stay public,
	 * static and final under that name.
	 */
	public static final Parcelable.Creator<GPDownloadItemInput> CREATOR = new ItemInputCreator();
}
