package com.soldalin.platform.single.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Progress dialog shown while an order is charged.
 */
public class LoadingDialog extends ProgressDialog {

	public LoadingDialog(Context context) {
		super(context);
	}

	public void show(String msg) {
		// The message is set first so the dialog opens with this text.
		setMessage(msg);
		show();
	}
}
