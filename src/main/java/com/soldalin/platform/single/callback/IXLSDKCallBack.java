package com.soldalin.platform.single.callback;

/**
 * Answer of an SDK call, handed back to the game as one string.
 */
public interface IXLSDKCallBack {
	/**
	 * The result is a JSON string, e.g. {"function_code":1} after init.
	 */
	void onResponse(String result);
}
