package com.soldalin.platform.single.control;

/**
 * The pay center's views; the id travels in the intent as "sdk_view_id".
 */
public enum ViewType {
	/**
	 * PayMainView matches these ids against "sdk_view_id", so they must stay unique. With
	 * duplicates, the last match wins.
	 */
	VT_PayMainBaseView(1),
	VT_PayMainSMSView(2),
	VT_PayMainOtherView(3);

	private final int id;

	ViewType(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}
}
