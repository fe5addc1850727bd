/* Stand-in for the QuickSDK channel SDK, which no registry here serves: a local guest account, no billing. */
package com.quicksdk.notifier;

public interface PayNotifier {
    void onSuccess(String orderId, String channel, String extrasParams);

    void onFailed(String orderId, String channel, String message);

    void onCancel(String orderId);
}
