/*
 * Builds the exit question as an AlertDialog whose confirm button reports success to the SDK
 * callback.
 */
package com.soldalin.platform.ad.exit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.soldalin.platform.ad.dialog.InsertDialog;
import com.soldalin.platform.single.callback.IXLSDKCallBack;
import com.soldalin.platform.single.item.XLCrossRecommendData;
import com.soldalin.platform.single.util.ResourceUtil;

/**
 * The exit dialog, and the insert dialog shown last.
 */
public class AdDialogFactory {
	public static InsertDialog insertDialog;

	/** Asks whether to leave the game; leaving answers "Exit : success!!!". */
	public static AlertDialog createExitDialog(Activity act, XLCrossRecommendData data,
			final IXLSDKCallBack callBack) {
		// The dialog is only created, not shown; the caller must call show() on it.
		return new AlertDialog.Builder(act)
				.setMessage(ResourceUtil.getStringId(act, "xl_ad_exit_message"))
				.setPositiveButton(ResourceUtil.getStringId(act, "xl_ad_exit_ok"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// With no callback, confirming only closes the dialog; the cancel
								// button has no listener, so it just dismisses.
								if (callBack != null) {
									callBack.onResponse("Exit : success!!!");
								}
							}
						})
				.setNegativeButton(ResourceUtil.getStringId(act, "xl_ad_exit_cancel"), null)
				.create();
	}
}
