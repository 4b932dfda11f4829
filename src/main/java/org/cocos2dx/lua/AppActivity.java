/*
 * Starts the Cocos2d-x activity, keeps it in a static field for code that has no Context of its
 * own, sets up the platform bridge and then forwards each lifecycle callback, new intent, activity
 * result and configuration change to IPlatUtils.getInstance(). Order matters in onCreate:
 * PlatUtils is constructed and its initAppliction run before the bridge's onCreate, and the SMS
 * SDK helper is initialised last. Each forwarder calls super first and the bridge after.
 */
package org.cocos2dx.lua;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.plugins.IPlatUtils;
import org.cocos2dx.xlsms.XLSMS_SDKHelper;

/** The launcher: starts the platform bridge and hands it the activity's lifecycle. */
public class AppActivity extends Cocos2dxActivity {
	/**
	 * Holds the most recently created instance; before the first onCreate it is null, so
	 * getContext returns null then.
	 */
	private static AppActivity sContext = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
		try {
			// Any failure of the bridge's application setup is rethrown unchecked, so onCreate
			// stops there and neither the bridge's onCreate nor the SMS init runs.
			new PlatUtils().initAppliction(getApplication());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		IPlatUtils.getInstance().onCreate(this);
		XLSMS_SDKHelper.getInstance(this).initSDK();
	}

	@Override
	protected void onStart() {
		super.onStart();
		IPlatUtils.getInstance().onStart(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		IPlatUtils.getInstance().onRestart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		IPlatUtils.getInstance().onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		IPlatUtils.getInstance().onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		IPlatUtils.getInstance().onStop(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		IPlatUtils.getInstance().onDestroy(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		IPlatUtils.getInstance().onNewIntent(this, intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		IPlatUtils.getInstance().onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		IPlatUtils.getInstance().onConfigurationChanged(newConfig);
	}

	public static Context getContext() {
		return sContext;
	}

	public static View getContentView() {
		// android.R.id.content is the frame that holds the activity's layout.
		return sContext.findViewById(android.R.id.content);
	}
}
