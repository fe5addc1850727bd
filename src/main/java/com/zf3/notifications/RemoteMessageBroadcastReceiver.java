/*
 * Turns a broadcast whose extras hold id, delay, title, content and customData into a notification
 * data bundle and schedules it through NotificationScheduler. Each customData value that is itself
 * a JSON object becomes a nested bundle. That is how keys such as channel_info or actions reach
 * NotificationBuilder as bundles.
 */
package com.zf3.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteMessageBroadcastReceiver extends BroadcastReceiver {
    /**
     * Returns null when the text is not a JSON object, so the caller keeps the value as a string;
     * inner values are stored as strings, e.g. {"a":1} puts "1" under "a".
     */
    private static Bundle jsonToBundle(String json) {
        Bundle bundle;

        try {
            bundle = new Bundle();
            JSONObject jsonObject = new JSONObject(json);
            Iterator<String> iterator = jsonObject.keys();

            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = jsonObject.getString(key);
                bundle.putString(key, value);
            }

        } catch (JSONException e) {
            bundle = null; // signals json parsing failure to outer scope
        }

        return bundle;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) return;
        int id = BundleUtils.getInt(extras, "id", NotificationScheduler.DEFAULT_ID);
        int delay = BundleUtils.getInt(extras, "delay", NotificationScheduler.DEFAULT_DELAY);
        String title = extras.getString("title");
        String content = extras.getString("content");
        String customData = extras.getString("customData");

        // A broadcast with none of the three fields is ignored.
        if (title == null && content == null && customData == null) {
            return;
        }

        Bundle bundle = new Bundle();
        // content goes under "message", the key NotificationBuilder reads the text from.
        bundle.putInt("id", id);
        bundle.putString("title", title);
        bundle.putString("message", content);

        // {"channel_info":{"channel_id":"news"}} stores a bundle under channel_info, while
        // {"x":"1"} stores the string "1". Invalid customData is logged, and the notification is
        // still scheduled with the keys read before the error.
        if (customData != null) {
            try {
                JSONObject jsonObject = new JSONObject(customData);
                Iterator<String> iterator = jsonObject.keys();

                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String value = jsonObject.getString(key);
                    Bundle nestedBundle = jsonToBundle(value);

                    if (nestedBundle != null) {
                        bundle.putBundle(key, nestedBundle);
                    } else {
                        bundle.putString(key, value);
                    }
                }

            } catch (JSONException e) {
                Log.e("Notifications", "Custom data object is not a valid JSON: ", e);
            }
        }

        NotificationScheduler.schedule(context, id, delay, bundle);
    }
}
