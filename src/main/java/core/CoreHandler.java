/*
 * A stateless singleton whose methods ask AppHost at each call, so they return null until
 * GameActivity.onCreate has registered the activity or the requested manager.
 */
package core;

import android.app.Activity;

import org.greenrobot.eventbus.EventBus;

import host.AppHost;

/**
 * AppHost under the name the game modules use; every module shares the default event bus.
 */
public final class CoreHandler {
    private static final CoreHandler INSTANCE = new CoreHandler();

    public static CoreHandler getInstance() {
        return INSTANCE;
    }

    public Activity getActivity() {
        return AppHost.instance().currentActivity();
    }

    public <T> T getManager(Class<T> type) {
        // Matches only the exact class a manager was registered under; a subclass or interface key
        // finds nothing.
        return AppHost.instance().lookup(type);
    }

    public EventBus getEventBus() {
        return EventBus.getDefault();
    }
}
