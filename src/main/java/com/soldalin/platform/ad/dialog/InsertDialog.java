/*
 * Shows the insert screen as a plain list dialog, titled from the "xl_ad_insert_title" string,
 * with one line per game name in list order.
 */
package com.soldalin.platform.ad.dialog;

import android.app.Activity;

import com.soldalin.platform.single.item.ads.InsertGameData;
import com.soldalin.platform.single.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The insert screen: the names of its games.
 */
public class InsertDialog extends AdListDialog {

	public InsertDialog(Activity act, List<InsertGameData> games, boolean isLand) {
		// The names are built in a static helper because the super call must come first, before
		// any statement of this constructor; the dialog shows itself once built.
		super(act, act.getString(ResourceUtil.getStringId(act, "xl_ad_insert_title")), names(games));
	}

	private static List<String> names(List<InsertGameData> games) {
		List<String> names = new ArrayList<String>();
		for (InsertGameData game : games) {
			names.add(game.getName());
		}
		return names;
	}
}
