/* Stand-in for the game's native engine: Robolectric shadows of the bridges' native methods
 * record each call and its arguments in calls, which the example and the tests read. */
package engine;

import android.util.Log;

import com.zaldelix.cats.deeplinks.DeeplinkManager;
import com.zaldelix.cats.quicksdk.QuickSdkAPI;
import com.zf3.notifications.AndroidNotificationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public final class Engine {
    public record Call(String name, List<Object> args) {
    }

    public static final List<Call> calls = Collections.synchronizedList(new ArrayList<>());

    static void record(String name, Object... args) {
        Call call = new Call(name, Arrays.asList(args));
        Log.i("engine", call.toString());
        calls.add(call);
    }

    @Implements(DeeplinkManager.class)
    public static class ShadowDeeplinkManager {
        @Implementation
        protected void onDeeplink(Object uri) {
            record("onDeeplink", uri);
        }
    }

    @Implements(AndroidNotificationManager.class)
    public static class ShadowAndroidNotificationManager {
        @Implementation
        protected void onHasBeenWokenByNotification(long nativePointer) {
            record("onHasBeenWokenByNotification", nativePointer);
        }

        @Implementation
        protected void onInstanceIdTokenReceived(long nativePointer) {
            record("onInstanceIdTokenReceived", nativePointer);
        }

        @Implementation
        protected void onInstanceIdTokenRetrieved(long nativePointer, String id) {
            record("onInstanceIdTokenRetrieved", nativePointer, id);
        }

        @Implementation
        protected void onRegisterForNotificationsFailed(long nativePointer) {
            record("onRegisterForNotificationsFailed", nativePointer);
        }

        @Implementation
        protected void onRegisterForNotificationsSucceeded(long nativePointer) {
            record("onRegisterForNotificationsSucceeded", nativePointer);
        }
    }

    @Implements(QuickSdkAPI.class)
    public static class ShadowQuickSdkAPI {
        @Implementation
        protected void onInitCompleted(boolean success) {
            record("onInitCompleted", success);
        }

        @Implementation
        protected void onLoginCanceled() {
            record("onLoginCanceled");
        }

        @Implementation
        protected void onLoginFailed() {
            record("onLoginFailed");
        }

        @Implementation
        protected void onLoginSuccessed(String uid, String userName, String token) {
            record("onLoginSuccessed", uid, userName, token);
        }

        @Implementation
        protected void onPrivacyAccepted() {
            record("onPrivacyAccepted");
        }

        @Implementation
        protected void onLogoutSuccessed() {
            record("onLogoutSuccessed");
        }

        @Implementation
        protected void onLogoutFailed() {
            record("onLogoutFailed");
        }

        @Implementation
        protected void onSwitchAccountCanceled() {
            record("onSwitchAccountCanceled");
        }

        @Implementation
        protected void onSwitchAccountFailed() {
            record("onSwitchAccountFailed");
        }

        @Implementation
        protected void onSwitchAccountSuccessed(String uid, String userName, String token) {
            record("onSwitchAccountSuccessed", uid, userName, token);
        }

        @Implementation
        protected void onPayCanceled(String product) {
            record("onPayCanceled", product);
        }

        @Implementation
        protected void onPayFailed(String product) {
            record("onPayFailed", product);
        }

        @Implementation
        protected void onPaySuccessed(String orderID, String product, String signature) {
            record("onPaySuccessed", orderID, product, signature);
        }

        @Implementation
        protected void onExitSuccessed() {
            record("onExitSuccessed");
        }

        @Implementation
        protected void onExitFailed() {
            record("onExitFailed");
        }
    }
}
