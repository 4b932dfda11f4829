package com.soldalin.platform.single.item;

import com.soldalin.platform.single.item.ads.AdsGameData;

import java.io.Serializable;
import java.util.List;

/**
 * The recommend data that the ad network hands the SDK: the floating window's common games, the
 * notice game, the ad slots, the pointer games and the game-search (hdown) app.
 */
public class XLCrossRecommendData implements Serializable {
	/**
	 * Cached inside LocationFileLoader in the cms file, so field types and the serial id must stay
	 * compatible with files already written.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Lists are stored as given, not copied, so the caller and this object share them.
	 */
	private final List<XLRecommendGameData> commonGamesList;
	private final XLRecommendGameData noticeGameData;
	private final AdsGameData adsGameData;
	private final List<XLPointerGameData> pointerGameData;
	/**
	 * Package name and download url of the game-search app.
	 */
	private final String hdownPkName;
	private final String hdownUrl;

	public XLCrossRecommendData(List<XLRecommendGameData> commonGamesList,
			XLRecommendGameData noticeGameData, AdsGameData adsGameData,
			List<XLPointerGameData> pointerGameData,
			String hdownPkName, String hdownUrl) {
		this.commonGamesList = commonGamesList;
		this.noticeGameData = noticeGameData;
		this.adsGameData = adsGameData;
		this.pointerGameData = pointerGameData;
		this.hdownPkName = hdownPkName;
		this.hdownUrl = hdownUrl;
	}

	public List<XLRecommendGameData> getCommonGamesList() {
		return commonGamesList;
	}

	public XLRecommendGameData getNoticeGameData() {
		return noticeGameData;
	}

	public AdsGameData getAdsGameData() {
		return adsGameData;
	}

	public List<XLPointerGameData> getPointerGameData() {
		return pointerGameData;
	}

	public String getHdownPkName() {
		return hdownPkName;
	}

	public String getHdownUrl() {
		return hdownUrl;
	}
}
