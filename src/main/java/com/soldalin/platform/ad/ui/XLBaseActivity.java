package com.soldalin.platform.ad.ui;

import android.app.Activity;

/**
 * Base class of the ad SDK's screens.
 */
public class XLBaseActivity extends Activity {
}
