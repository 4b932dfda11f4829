package com.soldalin.platform.ad.suspend;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Whether the ad windows may show: not while the SDK's pay center is on top.
 */
public class BannerDisplayCheck {
	private static final String PAY_CENTER = "com.soldalin.platform.single.ui.XLContainerActivity";

	public static boolean isBannerDisplayAllowed(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top task is looked at. An empty result counts as allowed.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		return tasks.isEmpty() || !PAY_CENTER.equals(tasks.get(0).topActivity.getClassName());
	}
}
