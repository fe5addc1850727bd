/*
 * Turns the activity's incoming intents into native deeplink callbacks. It subscribes itself to
 * the core event bus on construction and unsubscribes when the game activity's destroy event
 * arrives.
 */
package com.zaldelix.cats.deeplinks;

import android.net.Uri;
import android.util.Log;

import com.zf3.core.events.GameActivityOnDestroyCalled;
import com.zf3.core.events.NewIntentReceived;

import org.greenrobot.eventbus.Subscribe;

import core.CoreHandler;

public class DeeplinkManager {
    private native void onDeeplink(Object uri);

    /**
     * Creating an instance registers it at once; it stays subscribed until the destroy event.
     */
    public DeeplinkManager() {
        CoreHandler coreHandler = CoreHandler.getInstance();
        coreHandler.getEventBus().register(this);
        Log.d("deeplink", "DeeplinkManager registered :)");
    }

    @Subscribe
    public void onMainActivityDestroyed(GameActivityOnDestroyCalled onDestroyed) {
        CoreHandler coreHandler = CoreHandler.getInstance();
        coreHandler.getEventBus().unregister(this);
    }

    @Subscribe
    public void onNewIntent(NewIntentReceived newIntentReceived) {
        Log.d("deeplink", "DeeplinkManager onNewIntent ^_^");
        CoreHandler coreHandler = CoreHandler.getInstance();
        // The URI comes from the activity's current intent, not from the event object.
        Uri uri = coreHandler.getActivity().getIntent().getData();
        if (uri == null) {
            return;
        }
        Log.d("deeplink", "DeeplinkManager onNewIntent with uri != null");

        // Only a non-null URI reaches native code.
        onDeeplink(uri);
    }
}
