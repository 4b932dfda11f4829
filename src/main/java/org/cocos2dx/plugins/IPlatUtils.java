/*
 * Declares the bridge between the game and its platform plug-ins: lookup of loaded modules by
 * name, a key-value store of extra data, lifecycle forwarding, reflective calls into plug-ins,
 * hand-off to the GL and UI threads, device ids and the login flow. sInstance is the one shared
 * instance; getInstance returns it as it stands, so it is null until something assigns it.
 */
package org.cocos2dx.plugins;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;

import org.json.JSONObject;

/** The platform bridge as the plug-ins see it; the one instance is the app's PlatUtils. */
public abstract class IPlatUtils {
    protected static IPlatUtils sInstance = null;

    public static IPlatUtils getInstance() {
        return sInstance;
    }

    /**
     * Callers cast the result to the plug-in class they expect, as WXShare and WXEntryActivityBase
     * do with "Tencent".
     */
    public abstract IPluginBase getModule(String className);

    public abstract void setExtendData(String key, String value);

    public abstract String getExtendData(String key);

    public abstract void initAppliction(Object param) throws Exception;

    public abstract void logEvent(String json);

    public abstract void onConfigurationChanged(Configuration newConfig);

    public abstract void onCreate(Activity activity);

    public abstract void onStart(Activity activity);

    public abstract void onRestart(Activity activity);

    public abstract void onResume(Activity activity);

    public abstract void onStop(Activity activity);

    public abstract void onPause(Activity activity);

    public abstract void onDestroy(Activity activity);

    public abstract void onNewIntent(Activity activity, Intent intent);

    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    public abstract Object callMethod(String pluginId, String methodName, Object... args);

    public abstract String getPlatformId();

    public abstract IPluginBase getPlatInstance();

    public abstract Activity getContext();

    public abstract View getContentView();

    /**
     * CompleteCallback.invoke passes each callback here, so answers run on the GL thread rather
     * than the caller's.
     */
    public abstract void runOnGLThread(Runnable run);

    public abstract void runOnUiThread(Runnable run);

    public abstract String getDeviceId();

    public abstract String getOldDeviceAccount();

    public abstract void receiveNotification(String userInfo);

    public abstract void ReSdkInitCallback(CompleteCallback cbEnd);

    public abstract void CheckLogin(JSONObject platData, CompleteCallback cbLogin);

    public abstract boolean returnToLogin();
}
