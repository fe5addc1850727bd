/*
 * Runs on its own thread as a watchdog loop, while the facade's thread calls stop and resume, so
 * every flag access goes through this object's monitor. Each round posts a fresh signal to the
 * watched looper's Handler and waits on that signal, waking at least every intervalMs to check
 * again. A round ends when the looper has run the signal or a stop is requested, and the next
 * round starts one interval later. Interrupting the thread also ends the loop.
 */
package com.zaldelix.cats.anrsupervisor;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Watches a looper: every interval it posts a SupervisorStopSignal and waits for the looper to run
 * it. A looper that has not run it within the timeout is reported once, with its thread's stack.
 */
public class AnrSupervisorRunnable implements Runnable {
    private final Looper looper;
    private final Handler handler;
    private final long timeoutMs;
    private final long intervalMs;
    /** No loop is running, also before the first run. */
    private boolean stopped = true;
    /**
     * Set by stop and read at each check; cleared by resume and when the loop ends.
     */
    private boolean stopRequested;

    public AnrSupervisorRunnable(Looper looper, long timeoutMs, long intervalMs) {
        this.looper = looper;
        this.handler = new Handler(looper);
        this.timeoutMs = timeoutMs;
        this.intervalMs = intervalMs;
    }

    synchronized boolean isStopped() {
        return stopped;
    }

    private synchronized boolean isStopRequested() {
        return stopRequested;
    }

    /**
     * Asks the running loop to end; it does at its next check.
     */
    synchronized void stop() {
        // A stop that arrives before run has cleared stopped is ignored, so a caller must wait
        // until isStopped turns false before stopping a loop it has just started.
        if (!stopped) {
            stopRequested = true;
        }
    }

    /**
     * Withdraws a stop request that the running loop has not acted on yet.
     */
    synchronized void resume() {
        stopRequested = false;
    }

    @Override
    public void run() {
        synchronized (this) {
            stopped = false;
        }
        try {
            while (!isStopRequested()) {
                SupervisorStopSignal signal = new SupervisorStopSignal();
                handler.post(signal);
                long start = System.currentTimeMillis();
                // Limits each signal to one report. For example, with a 1000 ms interval and a
                // 5000 ms timeout, the first wait that ends 5000 ms or more after posting logs
                // once, and later wakeups for the same signal log nothing.
                boolean reported = false;
                synchronized (signal) {
                    while (!signal.getStopped() && !isStopRequested()) {
                        signal.wait(intervalMs);
                        if (!reported && !signal.getStopped()
                                && System.currentTimeMillis() - start >= timeoutMs) {
                            report();
                            reported = true;
                        }
                    }
                }
                // Spaces the rounds so the looper is probed once per interval rather than
                // continuously.
                Thread.sleep(intervalMs);
            }
        } catch (InterruptedException e) {
            Log.d(AnrSupervisor.TAG, "Supervisor interrupted");
        } finally {
            synchronized (this) {
                // Resetting both flags lets the same runnable run again; a leftover stop request
                // would otherwise end the next run before its first round.
                stopped = true;
                stopRequested = false;
            }
        }
    }

    private void report() {
        // The Throwable is created on this thread, but its trace is replaced with the looper
        // thread's, so the log shows where the watched thread is stuck rather than this method.
        Throwable stack = new Throwable("Stack trace of " + looper.getThread().getName());
        stack.setStackTrace(looper.getThread().getStackTrace());
        Log.e(AnrSupervisor.TAG, "ANR: the looper has not responded for " + timeoutMs + " ms", stack);
    }
}
