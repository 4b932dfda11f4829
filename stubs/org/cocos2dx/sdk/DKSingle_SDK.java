package org.cocos2dx.sdk;

import android.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the game's bridge to its other single-game billing SDK: no such SDK is in this
 * build, so each billing start is logged and counted in {@link #BILLINGS}; nothing is charged.
 */
public class DKSingle_SDK {
	public static final AtomicInteger BILLINGS = new AtomicInteger();

	public static void DKsingle_doBilling() {
		Log.i("DKSingle_SDK", "billing started");
		BILLINGS.incrementAndGet();
	}
}
