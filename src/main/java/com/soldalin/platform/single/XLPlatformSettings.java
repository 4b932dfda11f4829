package com.soldalin.platform.single;

/**
 * Settings of the single-game SDK.
 */
public class XLPlatformSettings {

	/** What the SDK is started for. */
	public enum SDKMode {
		/**
		 * The only mode. Init just logs it.
		 */
		SDK_PAY
	}
}
