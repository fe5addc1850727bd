/*
 * Receives Firebase Cloud Messaging callbacks and relays them inside the app. Data payloads are
 * copied into an intent with action REMOTE_MESSAGE_RECEIVED. New tokens are posted on the EventBus
 * and also sent under "token" in an intent with action FIREBASE_TOKEN_RECEIVED. Both intents go
 * through broadcastToReceivers, which sends an explicit copy to each matching receiver of this
 * package.
 */
package com.zf3.notifications;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;
import com.zf3.notifications.events.InstanceIdTokenReceived;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {
    /**
     * Copies every entry as a string extra under its own key.
     */
    private static Bundle toBundle(Map<String, String> map) {
        Bundle bundle = new Bundle();

        for (Map.Entry<String, String> entry: map.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            bundle.putString(key, value);
        }

        return bundle;
    }

    /**
     * Limiting the query to this package and then setting an explicit component on each copy
     * delivers one sendBroadcast per matching manifest-declared receiver; when none match, nothing
     * is sent.
     */
    private static void broadcastToReceivers(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        intent.setPackage(context.getPackageName());
        List<ResolveInfo> infoList = packageManager.queryBroadcastReceivers(intent, 0);

        for (ResolveInfo info: infoList) {
            Intent broadcast = new Intent(intent);
            ComponentName componentName = new ComponentName(
                info.activityInfo.applicationInfo.packageName,
                info.activityInfo.name
            );
            broadcast.setComponent(componentName);
            context.sendBroadcast(broadcast);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Messages without a data payload are ignored here.
        if (message.getData().size() > 0) {
            Map<String, String> dataMap = message.getData();
            Intent intent = new Intent();
            intent.setAction("com.zf3.notifications.REMOTE_MESSAGE_RECEIVED");
            intent.putExtras(toBundle(dataMap));
            broadcastToReceivers(this, intent);
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.d(
                "Notifications",
                String.format("Refreshed token received: \"%s\".", token)
        );
        // The EventBus post reaches AndroidNotificationManager.onInstanceIdTokenReceived when an
        // instance is registered; the broadcast below carries the token itself.
        EventBus.getDefault().post(new InstanceIdTokenReceived(token));
        Intent intent = new Intent();
        intent.setAction("com.zf3.notifications.FIREBASE_TOKEN_RECEIVED");

        Bundle data = new Bundle();
        data.putString("token", token);
        intent.putExtras(data);
        broadcastToReceivers(this, intent);
    }
}
