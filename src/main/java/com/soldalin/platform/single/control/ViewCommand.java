package com.soldalin.platform.single.control;

/**
 * Commands that the pay center's views send.
 */
public enum ViewCommand {
	/**
	 * PayMainView's pay button sends ET_Pay with the order as its data.
	 */
	ET_BackToLastView,
	ET_Pay
}
