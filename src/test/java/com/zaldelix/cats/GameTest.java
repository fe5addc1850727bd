/*
 * Base class for the Robolectric tests. Before each test it clears the engine's call list and
 * builds GameActivity through create, start and resume, which registers the host entries every
 * module needs. After each test the activity is destroyed unless the test already did so.
 * engineHeard drains both worker threads before reading the calls.
 */
package com.zaldelix.cats;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zf3.threads.ThreadManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import engine.Engine;
import host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Launches GameActivity as Android does and reads what the engine stand-in heard.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    protected ActivityController<GameActivity> controller;
    protected GameActivity activity;

    @Before
    public void launchGame() {
        Engine.calls.clear();
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void closeGame() {
        // Tests that destroy the activity themselves are skipped here, so the lifecycle is not
        // driven past its end.
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /** Runs what the UI and game threads have queued, then lists the names the engine heard. */
    protected List<String> engineHeard() throws InterruptedException {
        // Two rounds are needed because work run on one thread can queue more on the other. The
        // latch task runs only after everything queued before it on the game thread, and the wait
        // gives up after 5 s.
        for (int round = 0; round < 2; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            CountDownLatch gameThread = new CountDownLatch(1);
            AppHost.instance().lookup(ThreadManager.class).runOnGameThread(gameThread::countDown);
            gameThread.await(5, TimeUnit.SECONDS);
        }
        List<String> names = new ArrayList<>();
        synchronized (Engine.calls) {
            Engine.calls.forEach(call -> names.add(call.name()));
        }
        return names;
    }

    protected Engine.Call lastCall() {
        // Expects at least one recorded call.
        return Engine.calls.get(Engine.calls.size() - 1);
    }
}
