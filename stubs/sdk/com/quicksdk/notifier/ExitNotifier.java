/* Stand-in for the QuickSDK channel SDK, which no registry here serves: a local guest account, no billing. */
package com.quicksdk.notifier;

public interface ExitNotifier {
    void onSuccess();

    void onFailed(String code, String message);
}
