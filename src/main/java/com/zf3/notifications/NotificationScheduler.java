/*
 * Sets a one-shot wake-up alarm that, delay seconds from now, broadcasts the data bundle to
 * NotificationBroadcastReceiver under "notification". The id is the PendingIntent request code, so
 * scheduling again with a pending id replaces its data and time. AndroidNotificationManager.cancel
 * finds it by the same id.
 */
package com.zf3.notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import java.util.Calendar;

public class NotificationScheduler {
    /**
     * Shared by every caller that gives no id, so each such call replaces the previous pending
     * one.
     */
    public static final int DEFAULT_ID = -1;
    /**
     * In seconds, as added to the calendar below.
     */
    public static final int DEFAULT_DELAY = 1;

    public static void schedule(Context context, int id, int delay, Bundle data) {
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                : PendingIntent.FLAG_UPDATE_CURRENT;
        Intent intent = new Intent(context, NotificationBroadcastReceiver.class);
        intent.putExtra("notification", data);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, flags);
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.SECOND, delay);
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(
            AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
            pendingIntent
        );
    }
}
