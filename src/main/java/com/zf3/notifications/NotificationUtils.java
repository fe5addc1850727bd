/*
 * Declares a final utility class with no members.
 */
package com.zf3.notifications;

public final class NotificationUtils {
}
