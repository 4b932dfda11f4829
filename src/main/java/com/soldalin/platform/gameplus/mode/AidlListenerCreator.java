/*
 * Rebuilds a named download listener from a parcel: its name string, then its binder.
 */
package com.soldalin.platform.gameplus.mode;

import android.os.Parcel;
import android.os.Parcelable;

import com.soldalin.platform.gameplus.service.DownloadListener;

class AidlListenerCreator implements Parcelable.Creator<AidlListener> {

	@Override
	public AidlListener createFromParcel(Parcel source) {
		String name = source.readString();
		// asInterface gives a proxy for a remote binder, or the local object inside the same
		// process.
		return new AidlListener(name, DownloadListener.Stub.asInterface(source.readStrongBinder()));
	}

	@Override
	public AidlListener[] newArray(int size) {
		return new AidlListener[size];
	}
}
