/*
 * Checks the watchdog against Robolectric's main looper, whose queued work runs only when the test
 * idles it. Serving the looper regularly must keep reports away, while sleeping past the timeout
 * without idling must produce exactly one error log carrying the main thread's stack. The watchdog
 * belongs to the AnrSupervisor singleton shared by all tests, so each test ends by stopping it.
 */
package com.zaldelix.cats.anrsupervisor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Log;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The test thread is Robolectric's main thread: its looper runs only when the test serves it.
 */
@RunWith(RobolectricTestRunner.class)
public class AnrSupervisorFacadeTest {
    /**
     * One second of margin, so the watchdog's periodic check has passed the timeout before the
     * test looks.
     */
    private static final long PAST_TIMEOUT_MS = AnrSupervisor.TIMEOUT_MS + 1000;
    private final AnrSupervisorFacade facade = new AnrSupervisorFacade();

    @After
    public void stopWatching() {
        facade.stop();
    }

    private static List<ShadowLog.LogItem> hangReports() {
        return ShadowLog.getLogsForTag(AnrSupervisor.TAG).stream()
            .filter(item -> item.type == Log.ERROR).collect(Collectors.toList());
    }

    private static void serveMainLooper(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            // Idling every 20 ms runs each posted signal long before the timeout.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static void blockMainThread() throws InterruptedException {
        Thread.sleep(PAST_TIMEOUT_MS);
        // Idling afterwards runs the pending signal, ending that watchdog round, so the thread
        // counts as served again.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void blockedMainThreadIsReportedWithItsStackAndAServedOneIsNot() throws Exception {
        facade.start();
        serveMainLooper(PAST_TIMEOUT_MS);
        assertEquals(0, hangReports().size());

        blockMainThread();
        assertEquals(1, hangReports().size());
        assertTrue(Arrays.stream(hangReports().get(0).throwable.getStackTrace())
            .anyMatch(frame -> frame.getMethodName().equals("blockMainThread")));
    }

    @Test
    public void stopEndsTheWatchAndStartWatchesAgain() throws Exception {
        facade.start();
        // stop is ignored until the loop has started, so the test first waits for isStopped to
        // turn false.
        while (AnrSupervisor.getInstance().watchdog.isStopped()) {
            Thread.sleep(10);
        }
        facade.stop();
        // Three intervals of serving let the current signal run and the loop reach its next check
        // of the stop request.
        serveMainLooper(AnrSupervisor.INTERVAL_MS * 3);
        assertTrue(AnrSupervisor.getInstance().watchdog.isStopped());
        blockMainThread();
        assertEquals(0, hangReports().size());

        // Starting again after a stop must report a new hang.
        facade.start();
        blockMainThread();
        assertEquals(1, hangReports().size());
    }

    @Test
    public void generateAnrMakesTheWatchdogFire() throws Exception {
        facade.start();
        facade.generateAnr();
        Thread mainThread = Thread.currentThread();
        // The waker polls every 20 ms and interrupts the main thread once a report is logged; the
        // test relies on that interrupt to let the idle below return from what generateAnr queued.
        Thread waker = new Thread(() -> {
            while (hangReports().isEmpty()) {
                LockSupport.parkNanos(20_000_000);
            }
            mainThread.interrupt();
        });
        waker.start();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, hangReports().size());
    }
}
