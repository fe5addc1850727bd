/*
 * Bridges a native engine object, known only by a long handle, to Android notification features:
 * scheduling and cancelling local alarms, reading the notification extras of the launching intent,
 * asking for the notification permission and fetching the Firebase messaging token. The
 * constructor subscribes the instance to the default EventBus and registers it with AppHost, and
 * the GameActivityOnDestroyCalled handler undoes both. Results reach native code only through the
 * private native callbacks, each given the stored handle. They are called either directly from a
 * public method or later from an EventBus event or a Firebase task listener.
 */
package com.zf3.notifications;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.zf3.core.ZLog;
import com.zf3.core.events.GameActivityOnDestroyCalled;
import com.zf3.core.events.NewIntentReceived;
import com.zf3.core.events.PermissionsResultReceived;
import com.zf3.notifications.events.InstanceIdTokenReceived;

import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import host.AppHost;

public class AndroidNotificationManager {
    /**
     * Handed back unchanged as the first argument of every native callback.
     */
    private final long nativePointer;
    /**
     * Sent with the permission request in registerForNotifications; onPermissionsResultReceived
     * ignores results carrying any other code.
     */
    private final int requestCode = 12001;

    /**
     * POST_NOTIFICATIONS exists only from API 33, so each method reading this field first returns
     * or branches away below TIRAMISU.
     */
    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    private final String postNotificationsPermission = Manifest.permission.POST_NOTIFICATIONS;

    public AndroidNotificationManager(long unmanagedPointer) {
        this.nativePointer = unmanagedPointer;
        EventBus.getDefault().register(this);
        AppHost.instance().register(AndroidNotificationManager.class, this);
    }

    /**
     * FLAG_NO_CREATE makes getBroadcast return null instead of creating a PendingIntent, so an id
     * never scheduled cancels nothing. A match needs the same request code and an equivalent
     * intent, which is why the intent targets the same receiver as NotificationScheduler.schedule;
     * extras take no part in matching.
     */
    public void cancel(int id) {
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE
                : PendingIntent.FLAG_NO_CREATE;
        Context context = AppHost.instance().applicationContext();
        Intent intent = new Intent(context, NotificationBroadcastReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, flags);
        if (pendingIntent != null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
        }
    }

    /**
     * Removes notifications already shown by this app but leaves alarms set by schedule pending,
     * so those can still fire later.
     */
    public void clearShown() {
        Context context = AppHost.instance().applicationContext();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    /**
     * Reads the action id put into the launch intent by NotificationBroadcastReceiver: "default"
     * for a tap on the body, or a button's id. Returns null when the current activity's intent has
     * no extras.
     */
    public String getNotificationActionId() {
        Activity activity = AppHost.instance().currentActivity();
        Bundle extras = activity.getIntent().getExtras();
        if (extras != null) {
            return extras.getString("action_id");
        }
        return null;
    }

    /**
     * Returns the data bundle attached to the launch intent, or null when the activity's intent
     * has no extras or no "notification" key.
     */
    public Bundle getNotificationBundle() {
        Activity activity = AppHost.instance().currentActivity();
        Bundle extras = activity.getIntent().getExtras();
        if (extras != null) {
            return extras.getBundle("notification");
        }
        return null;
    }

    /**
     * Below API 33 posting needs no runtime permission, so this reports true; otherwise it checks
     * the current grant.
     */
    public boolean isRegisteredForNotifications() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return true;
        }

        Activity activity = AppHost.instance().currentActivity();
        int permissionResult = ContextCompat.checkSelfPermission(activity, this.postNotificationsPermission);
        return permissionResult == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * After this, no event reaches native code through this instance and AppHost no longer holds
     * it.
     */
    @Subscribe public void onApplicationWillTerminate(GameActivityOnDestroyCalled event) {
        EventBus.getDefault().unregister(this);
        AppHost.instance().register(AndroidNotificationManager.class, null);
    }

    /**
     * Only signals that Firebase issued a new token; the event's token is not passed to native
     * code here.
     */
    @Subscribe public void onInstanceIdTokenReceived(InstanceIdTokenReceived event) {
        onInstanceIdTokenReceived(this.nativePointer);
    }

    /**
     * getNotificationBundle reads the current activity's intent, not the event, and native code is
     * told only when that intent carries a notification bundle.
     */
    @Subscribe public void onNewIntent(NewIntentReceived event) {
        if (getNotificationBundle() == null) return;
        onHasBeenWokenByNotification(this.nativePointer);
    }

    /**
     * The loop stops at the shorter of the two arrays so indexing stays in range, and each
     * POST_NOTIFICATIONS entry fires exactly one success or failure callback; other permissions
     * are skipped.
     */
    @Subscribe public void onPermissionsResultReceived(PermissionsResultReceived event) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return;
        if (event.requestCode != this.requestCode) return;

        for (int index = 0; index < Math.min(event.permissions.length, event.grantResults.length); ++index) {
            if (Objects.equals(event.permissions[index], this.postNotificationsPermission)) {
                if (event.grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                    onRegisterForNotificationsSucceeded(this.nativePointer);
                } else {
                    onRegisterForNotificationsFailed(this.nativePointer);
                }
            }
        }
    }

    /**
     * When a permission dialog is needed, the outcome arrives later through
     * onPermissionsResultReceived; in every other case success is reported at once.
     */
    public void registerForNotifications() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            onRegisterForNotificationsSucceeded(this.nativePointer);
        } else {
            Activity activity = AppHost.instance().currentActivity();
            int permissionResult = ContextCompat.checkSelfPermission(activity, this.postNotificationsPermission);

            if (permissionResult == PackageManager.PERMISSION_GRANTED) {
                onRegisterForNotificationsSucceeded(this.nativePointer);
            } else {
                activity.requestPermissions(new String[] { this.postNotificationsPermission }, this.requestCode);
            }
        }
    }

    /**
     * Runs asynchronously: on success the token is logged and passed to native code, while on
     * failure only an error is logged and native code gets no callback.
     */
    public void requestToken() {
        FirebaseMessaging.getInstance()
                .getToken()
                .addOnSuccessListener(new OnSuccessListener<String>() {
                    @Override
                    public void onSuccess(String token) {
                        ZLog.info(
                                "Notifications",
                                String.format("Token retrieved: %s", token)
                        );
                        onInstanceIdTokenRetrieved(nativePointer, token);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override public void onFailure(@NonNull Exception e) {
                        ZLog.error(
                                "Notifications",
                                "Token retrieval failed: ",
                                e
                        );
                    }
                });
    }

    /**
     * Missing "id" or "delay" fall back to -1 and 1 second. The whole bundle, these keys included,
     * becomes the data NotificationBroadcastReceiver later shows.
     */
    public void schedule(Bundle data) {
        int id = data.getInt("id", NotificationScheduler.DEFAULT_ID);
        int delay = data.getInt("delay", NotificationScheduler.DEFAULT_DELAY);
        NotificationScheduler.schedule(AppHost.instance().applicationContext(), id, delay, data);
    }

    private native void onHasBeenWokenByNotification(long nativePointer);
    private native void onInstanceIdTokenReceived(long nativePointer);
    private native void onInstanceIdTokenRetrieved(long nativePointer, String id);
    private native void onRegisterForNotificationsFailed(long nativePointer);
    private native void onRegisterForNotificationsSucceeded(long nativePointer);
}
