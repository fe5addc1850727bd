/*
 * Package-local helper for reading notification Bundles whose values may be typed or textual.
 */
package com.zf3.notifications;

import android.os.Bundle;

final class BundleUtils {
    /**
     * Reads an int stored as an int or as its text, as remote messages carry it.
     */
    static int getInt(Bundle bundle, String key, int defaultValue) {
        Object value = bundle.get(key);
        if (value instanceof Integer) {
            return (Integer) value;
        }
        // Text is trimmed first, so " 7 " gives 7, while "soon" falls back to the default. A Long,
        // any other type, or a missing key (whose null matches neither check) also gives the
        // default.
        if (value instanceof String) {
            try {
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }
}
