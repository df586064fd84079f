/*
 * Robolectric tests for the retry timing of RetryPolicy, driving its clock by idling the main
 * looper rather than sleeping. One test follows two failures to the point where the first is
 * thrown with the second suppressed. Another checks that failures leave the deadline unset while
 * the static flag p1.z_2.p0 is 1. The last two read the poll interval and the retry delay from
 * whichever ConnectionProbe is placed in lastError.
 */
package app.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import app.network.ConnectionProbe;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RetryPolicyTest {
    /**
     * Robolectric's paused main looper also drives SystemClock, so idling it for ms moves
     * elapsedRealtime forward by the same amount and runs anything posted in that window.
     */
    private static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void failuresAreHeldFor200msThenTheFirstIsThrown() {
        RetryPolicy r = new RetryPolicy();
        Exception e1 = new Exception("1"), e2 = new Exception("2");
        r.recordFailure(e1);
        // The first failure schedules the next attempt 50 ms from now and throws nothing yet.
        assertEquals(SystemClock.elapsedRealtime() + 50, r.nextAttemptTime);
        // 250 ms later the held failure has expired, so the next recordFailure gives up instead of
        // holding again.
        advance(250);
        try {
            r.recordFailure(e2);
            fail();
        } catch (Exception thrown) {
            // The exception thrown is the first one recorded, carrying the later one as its first
            // suppressed exception.
            assertSame(e1, thrown);
            assertSame(e2, thrown.getSuppressed()[0]);
        }
        // Giving up clears the stored error and puts the deadline back to its unset value.
        assertEquals(null, r.lastError);
        assertEquals(-9223372036854775807L, r.deadline);
    }

    @Test
    public void pendingAudioTrackReleasesSetNoDeadline() {
        RetryPolicy r = new RetryPolicy();
        // Setting the flag to 1 must be undone in finally, because it is static and would
        // otherwise leak into later tests.
        p1.z_2.p0 = 1;
        try {
            r.recordFailure(new Exception());
            advance(1000);
            r.recordFailure(new Exception());
        } finally {
            p1.z_2.p0 = 0;
        }
        assertEquals(-9223372036854775807L, r.deadline);
    }

    @Test
    public void pollIntervalGrowsFromTheFirstOnlinePoll() {
        // Moving the clock 400 s before construction makes the growth checks fail if the interval
        // were measured from boot.
        advance(400_000); // a device up for a while: the interval counts from the first poll, not from boot
        RetryPolicy r = new RetryPolicy(0);
        r.lastError = (ConnectionProbe) () -> true;
        // Online, the interval starts at 1000 ms, is 2000 ms after 150 s, and is 4000 ms after 310
        // s in total.
        assertEquals(1000, r.pollInterval());
        advance(150_000);
        assertEquals(2000, r.pollInterval());
        advance(160_000);
        assertEquals(4000, r.pollInterval());
        r.lastError = (ConnectionProbe) () -> false;
        // An offline probe gives a flat 700 ms whatever the elapsed time.
        assertEquals(700, r.pollInterval());
    }

    @Test
    public void retryDelayIsCappedByTheDeadline() {
        RetryPolicy r = new RetryPolicy(0);
        r.lastError = (ConnectionProbe) () -> false;
        r.deadline = 5000;
        // Offline, a 5000 ms deadline is returned as is, while a deadline of 0 falls back to 10000
        // ms.
        assertEquals(5000, r.retryDelay());
        r.deadline = 0;
        assertEquals(10000, r.retryDelay());
        r.lastError = (ConnectionProbe) () -> true;
        r.deadline = 60000;
        assertEquals(60000, r.retryDelay());
        r.deadline = 3_000_000_000L;
        // Online, a 60000 ms deadline passes through, but 3,000,000,000 is capped at 1,800,000 ms.
        assertEquals(1800000, r.retryDelay());
    }
}
