package com.soldalin.platform.gameplus.statistics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the statistics upload of the game box: there is no statistics server here, so each
 * report is logged and recorded in {@link #REPORTS}, one line a report.
 */
public class StatisticsReporter {
	private static final String TAG = "StatisticsReporter";
	public static final List<String> REPORTS = Collections.synchronizedList(new ArrayList<String>());

	private static void record(String line) {
		Log.i(TAG, line);
		REPORTS.add(line);
	}

	public static void report(String event, String gameId, String extra, int type) {
		record(event + "," + gameId + "," + extra + "," + type);
	}

	public static void reportInstallSuccess(String gameName, String downloadUrl) {
		record("install_success," + gameName + "," + downloadUrl);
	}

	public static void reportPackageInstalled(String gameId, String pkg) {
		record("package_installed," + gameId + "," + pkg);
	}
}
