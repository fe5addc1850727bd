/* Stand-in for the QuickSDK channel SDK, which no registry here serves: a local guest account, no billing. */
package com.quicksdk;

import android.app.Activity;

import com.quicksdk.utility.AppConfig;
import com.zaldelix.cats.quicksdk.entity.GameRoleInfo;
import com.zaldelix.cats.quicksdk.entity.OrderInfo;

/**
 * Bills nothing: every order is answered unpaid unless a test's own call sets answerPaid.
 */
public class Payment {
    private static final Payment INSTANCE = new Payment();

    private boolean answerPaid;

    public static Payment getInstance() {
        return INSTANCE;
    }

    public void setAnswerPaid(boolean answerPaid) {
        this.answerPaid = answerPaid;
    }

    public void pay(Activity activity, OrderInfo orderInfo, GameRoleInfo gameRoleInfo) {
        String channel = AppConfig.getInstance().getConfigValue("channel_name");
        if (answerPaid) {
            QuickSDK.getInstance().payNotifier.onSuccess(orderInfo.getOrderId(), channel, orderInfo.getExtrasParams());
        } else {
            QuickSDK.getInstance().payNotifier.onFailed(orderInfo.getOrderId(), channel, "unpaid");
        }
    }
}
