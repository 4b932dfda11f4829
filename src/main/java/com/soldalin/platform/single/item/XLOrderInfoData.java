package com.soldalin.platform.single.item;

import android.os.Bundle;

/**
 * One order in the pay center: the item and the SDK data built for it (null when none was given).
 */
public class XLOrderInfoData {
	private final GamePropsInfo propsInfo;
	/**
	 * Null when the intent carried no "sdk_data". Check it before reading.
	 */
	private final Bundle data;

	public XLOrderInfoData(GamePropsInfo propsInfo, Bundle data) {
		this.propsInfo = propsInfo;
		this.data = data;
	}

	public GamePropsInfo getPropsInfo() {
		return propsInfo;
	}

	public Bundle getData() {
		return data;
	}
}
