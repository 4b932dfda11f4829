package com.soldalin.platform.single.util;

/**
 * Download types and flags of the SDK's download screen.
 */
public class DownloadFlags {
	/** Download types of a tap on the slide banner and on the fixed banner. */
	public static final int FLAG_SLIDE = 1;
	public static final int FLAG_FIX = 2;
}
