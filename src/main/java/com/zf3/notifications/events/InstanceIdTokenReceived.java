/*
 * Immutable event carrying one messaging token string to bus subscribers.
 */
package com.zf3.notifications.events;

public class InstanceIdTokenReceived {
    public final String token;

    public InstanceIdTokenReceived(String token) {
        this.token = token;
    }
}
