package com.soldalin.platform.single.item;

import java.io.Serializable;

/**
 * The item the player buys: it travels to the pay center in the intent.
 */
public class GamePropsInfo implements Serializable {
	/**
	 * The item crosses to the pay center as an intent extra, so every field must stay
	 * Serializable.
	 */
	private static final long serialVersionUID = 1L;

	private final String propsId;
	/**
	 * The price is kept as a string and shown exactly as given, after "￥" in PayMainView.
	 */
	private final String price;
	private final String title;
	private final String userData;
	private String thirdPay;

	public GamePropsInfo(String propsId, String price, String title, String userData) {
		this.propsId = propsId;
		this.price = price;
		this.title = title;
		this.userData = userData;
	}

	public String getPrice() {
		return price;
	}

	public String getTitle() {
		return title;
	}

	public String getThirdPay() {
		return thirdPay;
	}

	/** The pay mode asked for, e.g. "onlysms"; unset leaves the choice to the pay center. */
	public void setThirdPay(String thirdPay) {
		this.thirdPay = thirdPay;
	}
}
