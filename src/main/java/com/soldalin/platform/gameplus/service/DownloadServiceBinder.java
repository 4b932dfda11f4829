package com.soldalin.platform.gameplus.service;

import com.soldalin.platform.gameplus.download.GPDownloadItemInput;
import com.soldalin.platform.gameplus.mode.AidlListener;

import java.util.List;

/**
 * Binder handed to clients. Both calls forward unchanged to the service, which does the work.
 */
class DownloadServiceBinder extends IDownloadService.DownloadServiceStub {
	private final GPDownloadService service;

	DownloadServiceBinder(GPDownloadService service) {
		this.service = service;
	}

	@Override
	public void addDownload(GPDownloadItemInput item, AidlListener listener) {
		service.addDownloadImpl(item, listener);
	}

	@Override
	public void addDownloads(List<GPDownloadItemInput> items, AidlListener listener) {
		service.addDownloadImpl(items, listener);
	}
}
