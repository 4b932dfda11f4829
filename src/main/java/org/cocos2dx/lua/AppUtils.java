/*
 * Tells whether the two pay apps are installed by asking the package manager for their package
 * names; a package it cannot find counts as not installed.
 */
package org.cocos2dx.lua;

import android.content.Context;
import android.content.pm.PackageManager;

/** Which pay apps are installed; InitSdk tells the SDK server. */
public class AppUtils {

	public static boolean checkAliPayInstalled(Context ctx) {
		return isInstalled(ctx, "com.eg.android.AlipayGphone");
	}

	public static boolean isWeixinAvilible(Context ctx) {
		return isInstalled(ctx, "com.tencent.mm");
	}

	/**
	 * Flags 0: any installed version of the package counts.
	 */
	private static boolean isInstalled(Context ctx, String pkg) {
		try {
			ctx.getPackageManager().getPackageInfo(pkg, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
