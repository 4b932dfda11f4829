/*
 * Rebuilds a download item from a parcel by reading its twenty values in one fixed sequence.
 */
package com.soldalin.platform.gameplus.download;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The read types and sequence must match the item's writeToParcel exactly; one change shifts every
 * later field.
 */
class ItemInputCreator implements Parcelable.Creator<GPDownloadItemInput> {

	@Override
	public GPDownloadItemInput createFromParcel(Parcel in) {
		// the constructor takes the fields in writeToParcel's order
		return new GPDownloadItemInput(in.readString(), in.readString(), in.readString(), in.readString(),
				in.readString(), in.readString(), in.readInt(), in.readString(), in.readString(), in.readLong(),
				in.readInt(), in.readLong(), in.readLong(), in.readString(), in.readString(), in.readInt(),
				in.readInt(), in.readInt(), in.readString(), in.readString());
	}

	@Override
	public GPDownloadItemInput[] newArray(int size) {
		return new GPDownloadItemInput[size];
	}
}
