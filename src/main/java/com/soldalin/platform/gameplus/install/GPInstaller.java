/*
 * Hands an APK file to the system installer screen, where the user confirms the install.
 */
package com.soldalin.platform.gameplus.install;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class GPInstaller {

	/** Opens the system installer for the APK. */
	public static void install(String apkPath, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets the install screen start from a context that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}
}
