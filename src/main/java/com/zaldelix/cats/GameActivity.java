/*
 * Connects the Android lifecycle to the host registry and the default event bus. onCreate
 * registers the activity, the application context, a new ThreadManager and the activity itself as
 * NotificationGate, so those lookups work only once it has run. The other callbacks post events
 * that modules subscribe to, and the resumed flag answers the gate query. On destroy it posts its
 * event first and only then removes the gate, leaving the other registrations in place.
 */
package com.zaldelix.cats;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zf3.core.events.GameActivityOnDestroyCalled;
import com.zf3.core.events.NewIntentReceived;
import com.zf3.core.events.PermissionsResultReceived;
import com.zf3.threads.ThreadManager;

import org.greenrobot.eventbus.EventBus;

import host.AppHost;
import host.NotificationGate;

/**
 * The game's activity: hands itself and the thread manager to AppHost and tells the modules of
 * its new intents, permission results and end. Notifications are held back while it is resumed.
 */
public class GameActivity extends Activity implements NotificationGate {
    private boolean resumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppHost host = AppHost.instance();
        host.register(Activity.class, this);
        host.register(Context.class, getApplicationContext());
        // Each onCreate builds a new ThreadManager, and with it a new game thread, replacing the
        // previous registration.
        host.register(ThreadManager.class, new ThreadManager());
        host.register(NotificationGate.class, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause, so the gate stops suppressing as soon as the pause begins.
        resumed = false;
        super.onPause();
    }

    @Override
    public boolean isSuppressed() {
        return resumed;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Must come before the post: the event carries nothing, so subscribers read getIntent and
        // would otherwise see the previous intent.
        setIntent(intent);
        EventBus.getDefault().post(new NewIntentReceived());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EventBus.getDefault().post(new PermissionsResultReceived(requestCode, permissions, grantResults));
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().post(new GameActivityOnDestroyCalled());
        AppHost.instance().register(NotificationGate.class, null);
        super.onDestroy();
    }
}
