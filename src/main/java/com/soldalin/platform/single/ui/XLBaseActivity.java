package com.soldalin.platform.single.ui;

import android.app.Activity;

/**
 * Base of the SDK's screens.
 */
public class XLBaseActivity extends Activity {
}
