/*
 * Runs a single watchdog for the main thread on a background executor and exposes start, stop and
 * a way to deliberately block the main thread. One lazily created instance owns the executor and
 * the watchdog, built with the main looper, a 4800 ms timeout and a 200 ms interval. start either
 * submits the watchdog or resumes it, depending on whether it reports being stopped.
 */
package com.zaldelix.cats.anrsupervisor;

import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AnrSupervisor {
    final static String TAG = "anr-supervisor";
    final static int TIMEOUT_MS = 4800;
    /**
     * 4800 / 24 = 200 ms; both values go only into the watchdog constructor.
     */
    final static int INTERVAL_MS = TIMEOUT_MS / 24;

    private static AnrSupervisor instance;
    /** Indicates if supervisor was started. */
    private boolean started = false;
    /** Thread for executing supervisor runnable. */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /** Main thread watchdog. */
    public final AnrSupervisorRunnable watchdog = new AnrSupervisorRunnable(Looper.getMainLooper(), TIMEOUT_MS, INTERVAL_MS);

    /**
     * Static synchronization makes concurrent first calls share one instance.
     */
    static synchronized public AnrSupervisor getInstance() {
        if (instance == null) {
            instance = new AnrSupervisor();
        }
        return instance;
    }

    synchronized public void generateAnrOnMainThread() {
        // The runnable runs on the main looper, so sleeping a minute there holds the main thread
        // far past TIMEOUT_MS.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG,"Sleeping for 60 seconds");
                try {
                    Thread.sleep(DateUtils.MINUTE_IN_MILLIS);
                    Log.d(TAG,"Finished sleeping");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        // post returns at once, so this logs before the posted sleep starts or ends.
        Log.d(TAG,"End of generateANROnMainThreadTEST");
    }

    synchronized public void start() {
        // Holding the watchdog's lock keeps the isStopped check and the execute or resume as one
        // step against other code that locks the watchdog.
        synchronized (watchdog) {
            // Start the watchdog
            Log.d(TAG, "Starting Supervisor");
            if (watchdog.isStopped()) {
                // Runnable is stopped, we need to run it.
                Log.d(TAG, "Supervisor runnable is stopped, let's execute");
                // The executor has one worker thread, so a second submission would wait until the
                // running watchdog returns.
                executor.execute(watchdog);
            } else {
                // Runnable is already running, just resume it.
                Log.d(TAG, "Supervisor runnable is not stopped, let's resume");
                watchdog.resume();
            }
        }
    }

    /**
     * The executor is kept, so a later start can execute the watchdog again once it reports
     * stopped.
     */
    synchronized public void stop() {
        // Stop the watchdog
        watchdog.stop();
    }

    private AnrSupervisor() {
        Log.d(TAG, "ANR Supervisor created :).");
    }

}
