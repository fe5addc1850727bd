/*
 * Reads and writes ints and longs in one private preferences file named app_storage, reached
 * through the application context that AppHost holds. The context is looked up on every call, so
 * GameActivity.onCreate must have registered it first. Without it the lookup returns null and the
 * call throws a NullPointerException.
 */
package com.zf;

import android.content.Context;
import android.content.SharedPreferences;

import host.AppHost;

/**
 * The game's key-value storage, kept in the app's SharedPreferences.
 */
public final class AppStorage {
    public static final Preferences preferences = new Preferences();

    public static final class Preferences {
        private SharedPreferences shared() {
            return AppHost.instance().applicationContext()
                .getSharedPreferences("app_storage", Context.MODE_PRIVATE);
        }

        /**
         * Writes at once when commit is true, else in the background.
         */
        private static void save(SharedPreferences.Editor editor, boolean commit) {
            // commit writes synchronously and its boolean result is dropped; apply returns at once
            // and writes later.
            if (commit) {
                editor.commit();
            } else {
                editor.apply();
            }
        }

        public int getInt(String key, int defaultValue) {
            return shared().getInt(key, defaultValue);
        }

        public void putInt(String key, int value, boolean commit) {
            save(shared().edit().putInt(key, value), commit);
        }

        public long getLong(String key, long defaultValue) {
            return shared().getLong(key, defaultValue);
        }

        public void putLong(String key, long value, boolean commit) {
            save(shared().edit().putLong(key, value), commit);
        }
    }
}
