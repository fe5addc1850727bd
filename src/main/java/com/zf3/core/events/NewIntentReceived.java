package com.zf3.core.events;

/**
 * Carries nothing: subscribers read the activity's current intent.
 */
public class NewIntentReceived {
}
