package org.cocos2dx.plugins;

import org.json.JSONObject;

/** A plug-in that takes payments: the bridge hands it the order that the SDK server made. */
public class IPayBase extends IPluginBase {

    /**
     * Does nothing here; a paying plug-in overrides it and answers through cbEnd.
     */
    public void showPayView(JSONObject jsonOrder, CompleteCallback cbEnd) {
    }

    /** Pay goes through an order made by the SDK server first. */
    public boolean isNeedPayWithOrder() {
        return true;
    }
}
