package com.soldalin.platform.single.util;

/**
 * Flags of the ad downloads: where the download screen was opened from, and the layout set it uses.
 */
public class DownloadFlags {
	/** Layout set of the download screen: 1 picks the bd_ layouts, any other value the xl_ layouts. */
	public static int platformVariant;

	/** Download types of a tap on the slide banner and on the fixed banner. */
	public static final int FLAG_SLIDE = 1;
	public static final int FLAG_FIX = 2;

	/** Where the download screen was opened from; each is reported under its own statistics event. */
	public static final int TYPE_ADS_1 = 1;
	/**
	 * Values run from 1 to 8 and each maps to its own statistics event, so a new source needs a
	 * new value.
	 */
	public static final int TYPE_ADS_2 = 2;
	public static final int TYPE_INADS = 3;
	public static final int TYPE_NOTICE = 4;
	public static final int TYPE_SINGLE_GAME_1 = 5;
	public static final int TYPE_SINGLE_GAME_2 = 6;
	public static final int TYPE_SUSPEND2 = 7;
	public static final int TYPE_BOUTIQUE = 8;
}
