package com.soldalin.platform.single.item;

import java.io.Serializable;

/**
 * China Mobile SMS billing parameters of one item: the message code and the number it is sent to.
 */
public class XLCMMdoData implements Serializable {
	/**
	 * Travels in the SDK data Bundle under XLDataBuilder.KEY_CM_MDO_DATA, so it must stay
	 * Serializable.
	 */
	private static final long serialVersionUID = 1L;

	private final String propsId;
	private final String price;
	private final String code;
	private final String dest;
	private final String channelNum;
	private final String mdoLength;

	public XLCMMdoData(String propsId, String price, String code, String dest, String channelNum,
			String mdoLength) {
		this.propsId = propsId;
		this.price = price;
		this.code = code;
		this.dest = dest;
		this.channelNum = channelNum;
		this.mdoLength = mdoLength;
	}

	@Override
	public String toString() {
		// Fields are joined by commas in constructor order. A null field prints as "null", e.g.
		// "p1,100,null,...".
		return propsId + "," + price + "," + code + "," + dest + "," + channelNum + "," + mdoLength;
	}
}
