/* Stand-in for the QuickSDK channel SDK, which no registry here serves: a local guest account, no billing. */
package com.quicksdk;

import android.app.Activity;

import com.quicksdk.entity.UserInfo;
import com.zaldelix.cats.quicksdk.entity.GameRoleInfo;

import java.util.UUID;

public class User {
    private static final User INSTANCE = new User();

    private UserInfo signedIn;
    private GameRoleInfo gameRoleInfo;

    public static User getInstance() {
        return INSTANCE;
    }

    /**
     * Signs in a new local guest account.
     */
    UserInfo signInGuest() {
        String uid = UUID.randomUUID().toString();
        signedIn = new UserInfo(uid, "guest-" + uid.substring(0, 8), UUID.randomUUID().toString());
        return signedIn;
    }

    public void login(Activity activity) {
        if (!Sdk.getInstance().initialized) {
            QuickSDK.getInstance().loginNotifier.onFailed("-1", "the SDK is not initialised");
            return;
        }
        // Signs in a fresh random guest at once and shows no login screen, where the channel SDK
        // would show its own.
        QuickSDK.getInstance().loginNotifier.onSuccess(signInGuest());
    }

    public void logout(Activity activity) {
        if (signedIn == null) {
            QuickSDK.getInstance().logoutNotifier.onFailed("-1", "nobody is signed in");
            return;
        }
        signedIn = null;
        QuickSDK.getInstance().logoutNotifier.onSuccess();
    }

    public void setGameRoleInfo(Activity activity, GameRoleInfo gameRoleInfo, boolean isSubmit) {
        this.gameRoleInfo = gameRoleInfo;
    }

    public GameRoleInfo getGameRoleInfo() {
        return gameRoleInfo;
    }
}
