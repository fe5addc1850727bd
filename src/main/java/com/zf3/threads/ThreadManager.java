/*
 * The constructor starts a HandlerThread named GameThread and blocks in getLooper until its looper
 * exists. Both run methods only post, so work from one caller runs first-in first-out on its
 * thread. Under Robolectric, the UI handler's work runs only when the main looper is idled.
 */
package com.zf3.threads;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * Runs work on the game thread, a looper thread of its own, or on the UI thread.
 */
public class ThreadManager {
    private final Handler gameHandler;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    public ThreadManager() {
        HandlerThread gameThread = new HandlerThread("GameThread");
        gameThread.start();
        gameHandler = new Handler(gameThread.getLooper());
    }

    public void runOnGameThread(Runnable runnable) {
        gameHandler.post(runnable);
    }

    public void runOnUIThread(Runnable runnable) {
        uiHandler.post(runnable);
    }
}
