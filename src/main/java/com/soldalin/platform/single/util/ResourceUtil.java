package com.soldalin.platform.single.util;

import android.content.Context;

/**
 * Looks up the app's resources by name, so SDK code needs no generated R class.
 */
public class ResourceUtil {

	/**
	 * Gives 0, not an exception, when the app has no resource of that name and type, so callers
	 * must check for 0.
	 */
	private static int get(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getLayoutId(Context context, String name) {
		return get(context, name, "layout");
	}

	public static int getViewId(Context context, String name) {
		return get(context, name, "id");
	}

	public static int getDrawableId(Context context, String name) {
		return get(context, name, "drawable");
	}

	public static int getStringId(Context context, String name) {
		return get(context, name, "string");
	}
}
