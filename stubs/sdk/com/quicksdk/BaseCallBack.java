/* Stand-in for the QuickSDK channel SDK, which no registry here serves: a local guest account, no billing. */
package com.quicksdk;

public interface BaseCallBack {
    void onSuccess(Object... objects);

    void onFailed(Object... objects);
}
