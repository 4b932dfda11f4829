package com.soldalin.platform.single.ui;

/**
 * The same dialog's buttons when it was opened by the back key.
 */
public class KeyDownDialogListener extends ViewCommandDialogListener {

	/**
	 * Acts exactly like ViewCommandDialogListener. Only the type marks the back-key case.
	 */
	public KeyDownDialogListener(XLContainerActivity activity) {
		super(activity);
	}
}
