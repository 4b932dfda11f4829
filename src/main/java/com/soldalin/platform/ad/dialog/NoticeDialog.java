package com.soldalin.platform.ad.dialog;

import android.app.Activity;

import com.soldalin.platform.single.item.XLRecommendGameData;

import java.util.Collections;

/**
 * The notice: the notice game's name over its description.
 */
public class NoticeDialog extends AdListDialog {

	/**
	 * The single line is the description. notice must not be null.
	 */
	public NoticeDialog(Activity act, XLRecommendGameData notice, boolean isLand) {
		super(act, notice.getGameName(), Collections.singletonList(notice.getGameDesc()));
	}
}
