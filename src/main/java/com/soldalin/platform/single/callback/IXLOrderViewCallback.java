package com.soldalin.platform.single.callback;

import com.soldalin.platform.single.control.ViewCommand;

/**
 * The pay center as the pay controller sees it while an order is charged.
 */
public interface IXLOrderViewCallback {
	/**
	 * Sends a command and its data to the view identified by viewId.
	 */
	void updateView(ViewCommand cmd, Object cmdData, int viewId);

	void closePaycenterActivity();

	void dismissProgressDialog();

	void showProgressDialog(String msg);
}
