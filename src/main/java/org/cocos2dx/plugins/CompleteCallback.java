package org.cocos2dx.plugins;

import org.json.JSONException;
import org.json.JSONObject;

/** A callback with its answer: json when the answer is JSON, data otherwise. */
public abstract class CompleteCallback implements Runnable {
    public JSONObject json = null;
    public String data = null;

    /** An answer that is not JSON leaves json null. */
    public void setDataJson(String value) {
        // Each call replaces json; a failed parse clears an earlier value.
        try {
            json = new JSONObject(value);
        } catch (JSONException e) {
            json = null;
        }
    }

    public void setDataString(String value) {
        data = value;
    }

    /** Runs the callback on the GL thread with this answer. */
    public void invoke(String value) {
        // data is set before the callback is queued, so run sees it on the GL thread; json keeps
        // its last value.
        setDataString(value);
        IPlatUtils.getInstance().runOnGLThread(this);
    }
}
