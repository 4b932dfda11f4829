/*
 * Turns the ads list of the recommend data into one list dialog of game names, titled from
 * "xl_ad_ads_title", and skips the dialog when there are no ads.
 */
package com.soldalin.platform.ad.display;

import android.app.Activity;

import com.soldalin.platform.ad.dialog.AdListDialog;
import com.soldalin.platform.single.item.XLCrossRecommendData;
import com.soldalin.platform.single.item.XLRecommendGameData;
import com.soldalin.platform.single.util.Logger;
import com.soldalin.platform.single.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the ad games of the recommend data, when it has any.
 */
public class AdsDisplayManager {
	/**
	 * Created when the class loads, so every caller of getInstance shares this one object.
	 */
	private static final AdsDisplayManager INSTANCE = new AdsDisplayManager();
	private final Logger logger = Logger.getLogger(AdsDisplayManager.class.getName());

	public static AdsDisplayManager getInstance() {
		return INSTANCE;
	}

	/** place tells where the ads show: "init" or "pause". */
	public void show(Activity act, XLCrossRecommendData cms, String place, boolean isLand) {
		List<XLRecommendGameData> ads = cms.getAdsGameData().getAdsList();
		// A null or empty ads list returns before logging, so nothing is shown for that place.
		if (ads == null || ads.isEmpty()) {
			return;
		}
		logger.d("show ads on " + place);
		List<String> names = new ArrayList<String>();
		for (XLRecommendGameData game : ads) {
			names.add(game.getGameName());
		}
		// AdListDialog shows itself in its constructor, so no reference is kept; names keep the
		// order of the ads list.
		new AdListDialog(act, act.getString(ResourceUtil.getStringId(act, "xl_ad_ads_title")), names);
	}
}
