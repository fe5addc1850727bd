/*
 * Package-private entry points that forward each call to the shared AnrSupervisor instance.
 */
package com.zaldelix.cats.anrsupervisor;

public class AnrSupervisorFacade {
    /** For testing purposes. */
    void generateAnr() {
        AnrSupervisor.getInstance().generateAnrOnMainThread();
    }
    void start() {
        AnrSupervisor.getInstance().start();
    }
    void stop() {
        AnrSupervisor.getInstance().stop();
    }
}
