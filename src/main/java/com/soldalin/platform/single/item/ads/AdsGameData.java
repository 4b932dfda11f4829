package com.soldalin.platform.single.item.ads;

import com.soldalin.platform.single.item.XLRecommendGameData;

import java.io.Serializable;
import java.util.List;

/**
 * The ad slots of the recommend data: insert screens and plain ads.
 */
public class AdsGameData implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * insertList holds the insert screens' games and adsList the plain ads. Both are kept as given
	 * and shared with the caller.
	 */
	private final List<InsertGameData> insertList;
	private final List<XLRecommendGameData> adsList;

	public AdsGameData(List<InsertGameData> insertList, List<XLRecommendGameData> adsList) {
		this.insertList = insertList;
		this.adsList = adsList;
	}

	public List<InsertGameData> getInsertList() {
		return insertList;
	}

	public List<XLRecommendGameData> getAdsList() {
		return adsList;
	}
}
