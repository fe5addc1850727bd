package com.zaldelix.cats.anrsupervisor;

/**
 * Threads waiting on this object's monitor are woken by run and should recheck getStopped.
 */
class SupervisorStopSignal implements Runnable {
    private boolean stopped;

    synchronized boolean getStopped() {
        return stopped;
    }

    public SupervisorStopSignal() {}

    @Override
    synchronized public void run() {
        // Mark the stop request and wake up the waiting threads.
        stopped = true;
        notifyAll();
    }
}
