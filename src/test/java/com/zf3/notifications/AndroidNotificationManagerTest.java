/*
 * Drives the notification bridge through Robolectric's alarm and notification shadows. A scheduled
 * Bundle becomes an alarm, firing it posts a notification, and the engine hears the outcome
 * through recorded calls. createManager pauses the game first, because the activity answers the
 * gate with true while resumed and that drops fired notifications. Remote messages, token
 * callbacks, button clicks and permission results are pushed in the way the platform would deliver
 * them.
 */
package com.zf3.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.zaldelix.cats.GameTest;
import com.zf3.notifications.events.InstanceIdTokenReceived;

import java.util.List;
import java.util.Map;

import engine.Engine;
import host.AppHost;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

public class AndroidNotificationManagerTest extends GameTest {
    private AndroidNotificationManager manager;
    private Context context;
    private NotificationManager notifications;
    private ShadowAlarmManager alarms;

    /** Created as the engine does; the game is put in the background, where notifications show. */
    @Before
    public void createManager() {
        // The 42 given here comes back as the first argument of each token callback.
        manager = new AndroidNotificationManager(42L);
        context = AppHost.instance().applicationContext();
        notifications = context.getSystemService(NotificationManager.class);
        alarms = shadowOf(context.getSystemService(AlarmManager.class));
        controller.pause();
    }

    private void fireAlarms() {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            alarms.fireAlarm(alarm);
        }
        // Idling the main looper runs whatever the fired alarms posted there.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Bundle bundle(Object... keysAndValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object value = keysAndValues[i + 1];
            // Values are sorted by type: Bundle and Integer are kept as such, and everything else
            // is cast to String, so any other type throws ClassCastException.
            if (value instanceof Bundle) {
                bundle.putBundle((String) keysAndValues[i], (Bundle) value);
            } else if (value instanceof Integer) {
                bundle.putInt((String) keysAndValues[i], (Integer) value);
            } else {
                bundle.putString((String) keysAndValues[i], (String) value);
            }
        }
        return bundle;
    }

    private Notification scheduleDinner() {
        // The importance is given as the text "4" yet must yield IMPORTANCE_HIGH, and channel_id
        // app_name must produce a channel named Cats.
        manager.schedule(bundle("id", 5, "delay", 60, "title", "Dinner", "message", "Cats are hungry",
            "category_id", "meal", "actions", bundle("feed", "Feed", "pet", "Pet"),
            "channel_info", bundle("channel_id", "app_name", "channel_importance", "4")));
        fireAlarms();
        // Null when nothing was posted under id 5, which the foreground test relies on.
        return shadowOf(notifications).getNotification(5);
    }

    private static String actionIdOf(PendingIntent pendingIntent) {
        return shadowOf(pendingIntent).getSavedIntent().getStringExtra("action_id");
    }

    @Test
    public void scheduledNotificationShowsWithItsChannelAndButtons() {
        Notification notification = scheduleDinner();
        assertEquals("Dinner", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Cats are hungry", notification.extras.getString(Notification.EXTRA_TEXT));
        NotificationChannel channel = notifications.getNotificationChannel("app_name");
        assertEquals("Cats", channel.getName());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        // The tap intent carries the action id default. Each button's id is its lowercased title,
        // so Feed gives feed and Pet gives pet, matching the keys of the actions Bundle.
        assertEquals("default", actionIdOf(notification.contentIntent));
        assertEquals(2, notification.actions.length);
        for (Notification.Action action : notification.actions) {
            assertEquals(action.title.toString().toLowerCase(), actionIdOf(action.actionIntent));
        }
    }

    @Test
    public void untitledNotificationTakesTheAppLabelAndCollapseIdReplacesItsId() {
        manager.schedule(bundle("id", 6, "message", "Come back", "collapse_id", 3));
        fireAlarms();
        // With collapse_id 3, the notification is expected under 3 << 16, that is 196608, rather
        // than under its id 6. No title gives the app label Cats, and no channel_info gives the
        // channel named default.
        Notification notification = shadowOf(notifications).getNotification(3 << 16);
        assertEquals("Cats", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("default", notifications.getNotificationChannel("default").getName());
    }

    @Test
    public void cancelRemovesOnlyItsAlarmAndClearShownRemovesPosted() {
        manager.schedule(bundle("id", 7));
        // Cancelling an id that was never scheduled leaves the existing alarm in place.
        manager.cancel(99);
        assertEquals(1, alarms.getScheduledAlarms().size());
        manager.cancel(7);
        assertEquals(0, alarms.getScheduledAlarms().size());

        scheduleDinner();
        manager.clearShown();
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void registeringAsksForThePermissionAndReportsTheAnswer() throws Exception {
        assertFalse(manager.isRegisteredForNotifications());
        manager.registerForNotifications();
        // The first registration finds the permission missing and requests it under code 12001.
        assertEquals(12001, shadowOf(activity).getLastRequestedPermission().requestCode);
        String[] permissions = {Manifest.permission.POST_NOTIFICATIONS};
        // A result under another code is ignored, even a grant, while the denied result under
        // 12001 gives the failure call. Once the permission is granted, a second register succeeds
        // without asking.
        activity.onRequestPermissionsResult(1000, permissions, new int[] {PackageManager.PERMISSION_GRANTED});
        activity.onRequestPermissionsResult(12001, permissions, new int[] {PackageManager.PERMISSION_DENIED});
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertTrue(manager.isRegisteredForNotifications());
        manager.registerForNotifications();
        assertEquals(List.of("onRegisterForNotificationsFailed", "onRegisterForNotificationsSucceeded"), engineHeard());
    }

    @Test
    public void requestTokenHandsTheTokenToTheEngine() throws Exception {
        manager.requestToken();
        engineHeard();
        // The expected token is read back from the same FirebaseMessaging instance the manager
        // asked.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        assertEquals(List.of(new Engine.Call("onInstanceIdTokenRetrieved", List.of(42L, token))), Engine.calls);
    }

    @Test
    public void newTokenFromFirebaseReachesTheEngine() throws Exception {
        Robolectric.setupService(FirebaseMessagingService.class).onNewToken("token-2");
        // Checked without draining the threads: the new-token callback is expected to reach the
        // engine at once, and it carries only the 42, not the token.
        assertEquals(List.of(new Engine.Call("onInstanceIdTokenReceived", List.of(42L))), Engine.calls);
    }

    @Test
    public void remoteMessageBecomesALocalNotification() {
        FirebaseMessagingService service = Robolectric.setupService(FirebaseMessagingService.class);
        // A delay of "soon" is not a number, and the message is expected to schedule nothing.
        service.onMessageReceived(new RemoteMessage(Map.of("id", "8", "delay", "soon")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, alarms.getScheduledAlarms().size());

        // Remote keys differ from local ones: content supplies the text, and the channel comes
        // from JSON inside customData.
        service.onMessageReceived(new RemoteMessage(Map.of("id", "9", "title", "News", "content", "A new cat",
            "customData", "{\"channel_info\":{\"channel_id\":\"news\",\"channel_name\":\"Cat news\"}}")));
        shadowOf(Looper.getMainLooper()).idle();
        fireAlarms();
        Notification notification = shadowOf(notifications).getNotification(9);
        assertEquals("A new cat", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Cat news", notifications.getNotificationChannel("news").getName());
    }

    @Test
    public void actionButtonDismissesAndOpensTheGameWithItsActionId() throws Exception {
        Notification.Action button = scheduleDinner().actions[0];
        // Sending the button's intent dismisses notification 5 and starts the game. Feeding that
        // launch intent back as a new intent lets the manager expose the action id and the
        // original Bundle, and tell the engine it was woken.
        button.actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(notifications).getNotification(5));

        Intent launch = shadowOf(activity.getApplication()).getNextStartedActivity();
        controller.newIntent(launch);
        assertEquals(button.title.toString().toLowerCase(), manager.getNotificationActionId());
        assertEquals("Dinner", manager.getNotificationBundle().getString("title"));
        assertEquals(List.of("onHasBeenWokenByNotification"), engineHeard());
    }

    @Test
    public void actionButtonDismissesANotificationPostedUnderItsCollapseId() throws Exception {
        manager.schedule(bundle("id", 10, "collapse_id", 2, "category_id", "meal", "actions", bundle("feed", "Feed")));
        fireAlarms();
        // The notification is posted under 2 << 16, that is 131072, yet the button must dismiss
        // it, so the dismissal uses the collapse id rather than the scheduled id 10.
        shadowOf(notifications).getNotification(2 << 16).actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void notificationFiredWhileTheGameIsInFrontIsDropped() {
        // Resumed again, the gate suppresses the fired notification, so none is posted.
        controller.resume();
        assertNull(scheduleDinner());
    }

    @Test
    public void managerHearsNothingAfterTheActivityIsDestroyed() throws Exception {
        controller.stop().destroy();
        // After destroy, the manager is expected to be gone from the host and off the bus, so the
        // token event reaches nothing.
        assertNull(AppHost.instance().lookup(AndroidNotificationManager.class));
        EventBus.getDefault().post(new InstanceIdTokenReceived("token-3"));
        assertEquals(List.of(), engineHeard());
    }
}
