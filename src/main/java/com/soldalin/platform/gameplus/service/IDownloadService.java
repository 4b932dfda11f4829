package com.soldalin.platform.gameplus.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.soldalin.platform.gameplus.download.GPDownloadItemInput;
import com.soldalin.platform.gameplus.mode.AidlListener;

import java.util.List;

/**
 * The download service's binder interface, as its AIDL interface would read; clients bind in the
 * app's process and get the Stub itself.
 */
public interface IDownloadService extends IInterface {

	void addDownload(GPDownloadItemInput item, AidlListener listener) throws RemoteException;

	/**
	 * Batch form of addDownload. One listener is passed along for the whole list.
	 */
	void addDownloads(List<GPDownloadItemInput> items, AidlListener listener) throws RemoteException;

	abstract class DownloadServiceStub extends Binder implements IDownloadService {
		private static final String DESCRIPTOR = "com.soldalin.platform.gameplus.service.IDownloadService";

		public DownloadServiceStub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns null for a null binder and for one from another process, since only a local Stub
		 * answers queryLocalInterface. No proxy exists to fall back on.
		 */
		public static IDownloadService asInterface(IBinder binder) {
			return binder == null ? null : (IDownloadService) binder.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
