package com.soldalin.platform.gameplus.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.soldalin.platform.gameplus.download.GPDownloadItemInput;

/**
 * A download's listener, as its AIDL interface would read. The game box services run in the app's
 * process, so the binder is always the local Stub and no proxy is needed.
 */
public interface DownloadListener extends IInterface {

	/** Bytes arrived: the item holds downloadedBytes, totalBytes and progress. */
	void onProgress(GPDownloadItemInput item) throws RemoteException;

	/** The download ended: the item's state is STATUS_FINISHED or STATUS_FAILED. */
	void onComplete(GPDownloadItemInput item) throws RemoteException;

	/**
	 * Subclass this for a listener. The constructor attaches it under DESCRIPTOR, which is how
	 * asInterface finds it through queryLocalInterface.
	 */
	abstract class Stub extends Binder implements DownloadListener {
		private static final String DESCRIPTOR = "com.soldalin.platform.gameplus.service.DownloadListener";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * A null binder gives null. A binder from another process also gives null, because only a
		 * local Stub answers queryLocalInterface.
		 */
		public static DownloadListener asInterface(IBinder binder) {
			return binder == null ? null : (DownloadListener) binder.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
