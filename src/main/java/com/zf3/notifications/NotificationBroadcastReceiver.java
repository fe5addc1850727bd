/*
 * Turns a data bundle delivered by an alarm broadcast into a posted system notification. onReceive
 * consults an optional NotificationGate from AppHost, takes the "notification" bundle from the
 * extras and hands it to NotificationBuilder. That builder sets title, text, icons, a tap intent,
 * pre-O sound, action buttons and, on API 26+, the channel, then posts. A tap or button reopens
 * the app with the data and an action id in the launch intent, which AndroidNotificationManager
 * reads back; buttons first pass through NotificationActionListener, which dismisses the
 * notification.
 */
package com.zf3.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.zf3.core.ZLog;

import app.config.AppResourceAliases;
import host.AppHost;
import host.NotificationGate;

public class NotificationBroadcastReceiver extends BroadcastReceiver {
    /**
     * Shows by default: only a registered gate that reports suppression blocks display.
     */
    static boolean shouldShowNotification() {
        NotificationGate gate = AppHost.instance().lookup(NotificationGate.class);
        return gate == null || !gate.isSuppressed();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A suppressed notification is dropped, not retried later.
        if (!shouldShowNotification())
            return;
        Bundle extras = intent.getExtras();
        // "notification" is the key NotificationScheduler.schedule stores the data under; without
        // it nothing is shown.
        Bundle notification = extras.getBundle("notification");
        if (notification == null)
            return;
        NotificationBuilder builder = new NotificationBuilder(context, notification);
        builder.show();
    }

    /**
     * Holds one data bundle; show creates the builder, and the helper methods that use builder are
     * only called from show after that.
     */
    private static class NotificationBuilder {
        /**
         * Action id for a tap on the body; addActions skips a button with this key so it cannot be
         * confused with the body tap.
         */
        static final String DEFAULT_ACTION_ID = "default";
        /**
         * Used when channel_info or its channel_id is missing.
         */
        static final String DEFAULT_CHANNEL_ID = "default";

        private Bundle data;
        private Context context;
        /**
         * Null until show creates it.
         */
        NotificationCompat.Builder builder;

        /**
         * The name comes from channel_info.channel_name, then a string resource named after the
         * channel id, then the id itself. An existing channel with the same name is left as is;
         * otherwise one is built with the mapped importance and optional sound. Calling
         * createNotificationChannel for an id that already exists updates only its name and
         * description, not its importance or sound.
         */
        private void createChannel() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            Bundle channelInfo = data.getBundle("channel_info");
            final String channelId = getChannelId();
            String channelName = channelInfo != null ? channelInfo.getString("channel_name") : null;

            if (channelName == null) {
                int nameResourceId = getResourceId(channelId, "string");
                if (nameResourceId != 0) {
                    channelName = context.getResources().getString(nameResourceId);
                }
            }
            if (channelName == null) {
                channelName = channelId;
            }

            NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
            if (channel != null && channel.getName().toString().equals(channelName)) {
                return;
            }

            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            if (channelInfo != null) {
                // Values 0 to 4 map to NONE, MIN, LOW, DEFAULT and HIGH; anything else, e.g. 7,
                // gives DEFAULT.
                importance = BundleUtils.getInt(channelInfo, "channel_importance", NotificationManager.IMPORTANCE_DEFAULT);
                if (importance == 0) {
                    importance = NotificationManager.IMPORTANCE_NONE;
                } else if (importance == 1) {
                    importance = NotificationManager.IMPORTANCE_MIN;
                } else if (importance == 2) {
                    importance = NotificationManager.IMPORTANCE_LOW;
                } else if (importance == 3) {
                    importance = NotificationManager.IMPORTANCE_DEFAULT;
                } else if (importance == 4) {
                    importance = NotificationManager.IMPORTANCE_HIGH;
                } else {
                    importance = NotificationManager.IMPORTANCE_DEFAULT;
                }
            }

            channel = new NotificationChannel(channelId, channelName, importance);

            Uri soundUri = getSoundUri();

            // The channel sound applies from API 26 on; applyLegacySound uses the same URI on
            // earlier versions.
            if (soundUri != null) {
                AudioAttributes attrs = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build();

                channel.setSound(soundUri, attrs);
            }

            notificationManager.createNotificationChannel(channel);
        }

        /**
         * Opens the app's launcher activity with the full data bundle and the action id, which
         * getNotificationBundle and getNotificationActionId read back.
         */
        private Intent createLaunchIntent(String actionId) {
            Intent result = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            result.putExtra("notification", data);
            result.putExtra("action_id", actionId);
            return result;
        }

        /**
         * Fallback title: the application label, or "(unknown)" when the package lookup fails.
         */
        private String getAppName() {
            PackageManager packageManager = context.getPackageManager();
            String packageName = context.getPackageName();
            ApplicationInfo applicationInfo = null;
            try {
                applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                ZLog.warning("Notifications",
                    String.format("Couldn't get application info for \"%s\".", packageName),
                    e
                );
            }
            return (String)(applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "(unknown)");
        }

        /**
         * Shared by show and createChannel so the builder and the channel use the same id.
         */
        private String getChannelId() {
            Bundle channelInfo = data.getBundle("channel_info");
            String channelId = channelInfo != null ? channelInfo.getString("channel_id") : null;
            return channelId == null ? DEFAULT_CHANNEL_ID : channelId;
        }

        /**
         * Returns 0 when no resource has that name; createChannel checks for 0, while addActions
         * passes the value on as the button icon.
         */
        private int getResourceId(String resourceName, String resourceType) {
            return context.getResources().getIdentifier(resourceName, resourceType, context.getPackageName());
        }

        private Uri getSoundUri() {
            Bundle channelInfo = data.getBundle("channel_info");
            if (channelInfo != null) {
                String sound = channelInfo.getString("sound");
                if (sound != null && !sound.isEmpty()) {
                    return Uri.parse(
                            String.format("%s://%s/raw/%s",
                                    ContentResolver.SCHEME_ANDROID_RESOURCE,
                                    context.getPackageName(),
                                    sound
                            )
                    );
                }
            }
            return null;
        }

        /**
         * Buttons are added only when the data has both category_id and an "actions" bundle
         * mapping action ids to titles. Each one broadcasts to NotificationActionListener with the
         * data, action id and category id. The title falls back to the action id, the icon to a
         * drawable of that name.
         */
        private void addActions() {
            int id = data.getInt("id");
            String categoryId = data.getString("category_id");

            if (categoryId == null)
                return;

            Bundle actions = data.getBundle("actions");
            if (actions == null) return;

            for (String actionId: actions.keySet()) {
                if (actionId.equals(DEFAULT_ACTION_ID))
                    continue;

                Intent actionIntent = new Intent(context, NotificationActionListener.class);
                actionIntent.putExtra("notification", data);
                actionIntent.putExtra("action_id", actionId);
                actionIntent.putExtra("category_id", categoryId);
                // The action id as the intent's action keeps each button's PendingIntent distinct.
                actionIntent.setAction(actionId);

                // FLAG_UPDATE_CURRENT replaces the extras of an earlier matching PendingIntent
                // with this data; FLAG_IMMUTABLE exists only from API 23.
                int actionFlag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                        (PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE) :
                        PendingIntent.FLAG_UPDATE_CURRENT;

                // The request code is the notification id, the same for every button of this
                // notification.
                PendingIntent actionPendingIntent = PendingIntent.getBroadcast(context, id, actionIntent, actionFlag);
                int resourceId = getResourceId(actionId, "drawable");
                String actionTitle = actions.getString(actionId);
                actionTitle = actionTitle == null ? actionId : actionTitle;

                NotificationCompat.Action action = new NotificationCompat.Action(resourceId, actionTitle, actionPendingIntent);
                builder.addAction(action);
            }

        }

        /**
         * A missing or empty title shows the app name instead; the message may be null.
         */
        private void applyContent() {
            String title = data.getString("title");
            String message = data.getString("message");
            title = title == null || title.isEmpty() ? getAppName() : title;

            builder.setContentTitle(title);
            builder.setContentText(message);
            builder.setSmallIcon(AppResourceAliases.notificationSmallIcon);
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), AppResourceAliases.notificationLargeIcon));
        }

        /**
         * Every notification uses the same launch intent, so the request code (the notification
         * id) alone separates them; a later notification with the same id overwrites this one's
         * extras through FLAG_UPDATE_CURRENT.
         */
        private void setContentIntent(int id) { // apply content pending intent
            int flag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE :
                    PendingIntent.FLAG_UPDATE_CURRENT;
            Intent intent = createLaunchIntent(DEFAULT_ACTION_ID);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, flag);
            builder.setContentIntent(pendingIntent);
        }

        /**
         * Before API 26 sound is set per notification: a custom URI with default lights, or else
         * the default sound and lights.
         */
        private void applyLegacySound() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) return;
            Uri uri = getSoundUri();
            if (uri != null) {
                builder.setSound(uri);
                builder.setDefaults(Notification.DEFAULT_LIGHTS);
            } else {
                builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
            }
        }

        /**
         * Helpers run only after the builder exists. The posted id is "id" unless collapse_id is
         * non-zero, in which case it is collapse_id shifted left 16 bits, so notifications sharing
         * a collapse_id replace each other: collapse_id 3 gives 3 << 16 = 196608.
         */
        public void show() {
            int id = data.getInt("id");
            int groupId = BundleUtils.getInt(data, "collapse_id", 0);
            String channelId = getChannelId();

            builder = new NotificationCompat.Builder(context.getApplicationContext(), channelId);
            builder.setAutoCancel(true);

            applyContent();
            setContentIntent(id);
            applyLegacySound();
            addActions();
            // Runs before notify, since on API 26+ a notification is posted on a channel that must
            // already exist.
            createChannel();

            Notification notification = builder.build();
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            int nid = id;
            if (groupId != 0) {
                nid = groupId;
                nid <<= 16;
            }
            notificationManager.notify(nid, notification);
        }

        public NotificationBuilder(Context context, Bundle data) {
            this.context = context;
            this.data = data;
        }
    }

    /**
     * Handles an action button. It dismisses the notification by the id it was posted under (see
     * NotificationBuilder.show), then opens the app with the chosen action id.
     */
    public static class NotificationActionListener extends BroadcastReceiver {
        /**
         * Same launch intent as createLaunchIntent, but carrying the chosen button's action id.
         */
        private static Intent buildLaunchIntent(Bundle notification, String actionId, Context context) {
            Intent result = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            result.putExtra("notification", notification);
            result.putExtra("action_id", actionId);
            return result;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            Bundle notification = extras.getBundle("notification");
            String actionId = extras.getString("action_id");
            // With collapse_id 0 the plain id is cancelled, e.g. id 42 cancels 42.
            int notificationId = notification.getInt("id");
            int groupId = BundleUtils.getInt(notification, "collapse_id", 0);
            if (groupId != 0)
                notificationId = groupId << 16;

            NotificationManager notificationManager =
                    (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(notificationId);

            Intent launchIntent = buildLaunchIntent(notification, actionId, context);
            context.startActivity(launchIntent);
        }
    }
}
