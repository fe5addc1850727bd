/* Stand-in for the QuickSDK channel SDK, which no registry here serves: a local guest account, no billing. */
package com.quicksdk;

import android.app.Activity;

import com.quicksdk.utility.AppConfig;

public class Extend {
    /** The one function the stand-in supports: it signs in a new guest. */
    public static final int FUNC_SWITCH_ACCOUNT = 1;

    private static final Extend INSTANCE = new Extend();

    public static Extend getInstance() {
        return INSTANCE;
    }

    public int getChannelType() {
        return Integer.parseInt(AppConfig.getInstance().getConfigValue("channel_type"));
    }

    public String getExtrasConfig(String key) {
        return AppConfig.getInstance().getConfigValue("extras." + key);
    }

    public boolean isFunctionSupported(int funcType) {
        return funcType == FUNC_SWITCH_ACCOUNT;
    }

    public void callFunction(Activity activity, int funcType) {
        if (!isFunctionSupported(funcType)) {
            return;
        }
        if (!Sdk.getInstance().initialized) {
            QuickSDK.getInstance().switchAccountNotifier.onFailed("-1", "the SDK is not initialised");
            return;
        }
        QuickSDK.getInstance().switchAccountNotifier.onSuccess(User.getInstance().signInGuest());
    }
}
