package com.soldalin.platform.single.item;

import android.os.Bundle;

/**
 * Builds the order's SDK data, handed to the pay center with the item.
 */
public class XLDataBuilder {
	public static final String KEY_CM_MDO_DATA = "xl_cm_mdo_data";

	private XLCMMdoData cmMdoData;

	public void setXLCMMdoData(XLCMMdoData cmMdoData) {
		this.cmMdoData = cmMdoData;
	}

	/**
	 * Builds a fresh Bundle on each call. Without SMS data the Bundle is empty, never null.
	 */
	public Bundle toBuild() {
		Bundle data = new Bundle();
		if (cmMdoData != null) {
			data.putSerializable(KEY_CM_MDO_DATA, cmMdoData);
		}
		return data;
	}
}
