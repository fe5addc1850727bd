/*
 * Exposes two notification drawable IDs under the field names that the shared modules read.
 */
package app.config;

import com.zaldelix.cats.R;

/**
 * The app's resources under the names the shared modules use.
 */
public final class AppResourceAliases {
    public static final int notificationSmallIcon = R.drawable.notification_small_icon;
    public static final int notificationLargeIcon = R.drawable.notification_large_icon;
}
