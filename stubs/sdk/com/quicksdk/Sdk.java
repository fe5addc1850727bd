/* Stand-in for the QuickSDK channel SDK, which no registry here serves: a local guest account, no billing. */
package com.quicksdk;

import android.app.Activity;
import android.app.AlertDialog;

public class Sdk {
    private static final Sdk INSTANCE = new Sdk();

    boolean initialized;

    public static Sdk getInstance() {
        return INSTANCE;
    }

    /**
     * Accept calls callBack.onSuccess, decline callBack.onFailed.
     */
    public void showPrivace(Activity activity, BaseCallBack callBack) {
        new AlertDialog.Builder(activity)
            .setTitle("Privacy policy")
            .setMessage("Accept the privacy policy to play.")
            .setCancelable(false)
            .setPositiveButton("Accept", (dialog, which) -> callBack.onSuccess())
            .setNegativeButton("Decline", (dialog, which) -> callBack.onFailed())
            .show();
    }

    public void init(Activity activity, String appKey, String appId) {
        initialized = appKey != null && !appKey.isEmpty() && appId != null && !appId.isEmpty();
        if (initialized) {
            QuickSDK.getInstance().initNotifier.onSuccess();
        } else {
            QuickSDK.getInstance().initNotifier.onFailed("-1", "app key or app id is empty");
        }
    }

    /**
     * Answers success at once and shows no channel exit dialog.
     */
    public void exit(Activity activity) {
        QuickSDK.getInstance().exitNotifier.onSuccess();
    }
}
