package com.soldalin.platform.single.shortcut;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;

import java.io.File;

/**
 * Puts a desktop shortcut that installs a downloaded APK.
 */
public class IconCreator {

	public static void createShortcut(Context context, String name, String apkPath, Bitmap icon) {
		Intent install = new Intent(Intent.ACTION_VIEW);
		install.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
		// From Android 8 the launcher broadcast is no longer honoured, so a pinned shortcut is
		// requested instead, which the user confirms.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// The APK path is the shortcut id, so a second request for the same APK updates it.
			ShortcutInfo info = new ShortcutInfo.Builder(context, apkPath).setShortLabel(name)
					.setIcon(Icon.createWithBitmap(icon)).setIntent(install).build();
			// With a null callback, no notice comes back once the shortcut is pinned.
			context.getSystemService(ShortcutManager.class).requestPinShortcut(info, null);
		} else {
			// Older launchers take the shortcut as a broadcast carrying the name, the bitmap icon
			// and the install intent.
			Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, install);
			context.sendBroadcast(shortcut);
		}
	}
}
