package com.soldalin.platform.single.cache.model;

import com.soldalin.platform.single.item.XLCrossRecommendData;

import java.io.Serializable;

/**
 * The recommend data as the SDK caches it in its cms file.
 */
public class LocationFileLoader implements Serializable {
	/**
	 * Fixed serial id for the cached cms file. Changing it makes DownloadHelper.readObject return
	 * null for files written before.
	 */
	private static final long serialVersionUID = 1L;

	private final XLCrossRecommendData crossRecommendData;

	public LocationFileLoader(XLCrossRecommendData crossRecommendData) {
		this.crossRecommendData = crossRecommendData;
	}

	public XLCrossRecommendData getCrossRecommendData() {
		return crossRecommendData;
	}
}
