package org.cocos2dx.plugins;

import org.json.JSONObject;

/**
 * A platform plug-in. The bridge calls a member only where the plug-in overrides it (see
 * BasePlatUtils.checkValidate), so each does nothing here.
 */
public class IPlatBase extends IPayBase {

    /** null: the manifest's D2_PlatformID stands. */
    public String getPlatformId() {
        return null;
    }

    public void loginUseSdk(JSONObject loginParam, CompleteCallback callbackLogin, CompleteCallback callbackLogout) {
    }

    public void showUserCenter() {
    }

    public void submitGameInfo(String infoType, String infoValue) {
    }

    public void submitGameProblem(String info) {
    }

    public void changeAccount() {
    }

    public void returnToLogin() {
    }

    /**
     * cbEnd is never called here; only a plug-in that overrides this answers.
     */
    public void showExitView(CompleteCallback exitcallBack) {
    }
}
