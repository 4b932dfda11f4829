package com.soldalin.platform.single.ui;

import com.soldalin.platform.single.core.SdkManager;
import com.soldalin.platform.single.pay.view.DialogManager;

/**
 * Buttons of the "payment not finished" dialog: the left one (continue) keeps the pay center open,
 * the right one (return to game) closes it and ends the order unpaid.
 */
public class ViewCommandDialogListener implements DialogManager.DialogListener {
	/** function_status_code of an order the player left. */
	private static final int ORDER_LEFT = 7001;
	private final XLContainerActivity activity;

	public ViewCommandDialogListener(XLContainerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onButtonClick(int which) {
		// The left and middle buttons do nothing here. The dialog has already closed itself, and
		// the pay center stays open.
		if (which == DialogManager.BUTTON_RIGHT) {
			// The pay center closes first, then the order listener gets 7001 with null data.
			activity.closePaycenterActivity();
			SdkManager.getInstance().getPayController().getOrderListener()
					.notifyOrderResult(ORDER_LEFT, null);
		}
	}
}
