/*
 * Event with no data, posted by GameActivity at the start of onDestroy, before the gate is
 * removed.
 */
package com.zf3.core.events;

public class GameActivityOnDestroyCalled {
}
