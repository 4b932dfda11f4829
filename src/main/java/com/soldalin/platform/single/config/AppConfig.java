package com.soldalin.platform.single.config;

/**
 * Fixed settings of the single-game SDK.
 */
public class AppConfig {
	/** What the SDK hands the game box at init: the single-game mode. */
	public static final String GAMEPLUS_PARAM = "single";
}
