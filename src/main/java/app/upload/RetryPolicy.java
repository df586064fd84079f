/*
 * Holds retry timing state whose fields mean different things per method. pollInterval and
 * retryDelay read lastError as a ConnectionProbe and return millisecond delays that depend on
 * whether it reports online. recordFailure instead keeps the first exception of a failure window
 * in lastError and throws it once the window's deadline passes. -9223372036854775807L
 * (Long.MIN_VALUE + 1) marks deadline and nextAttemptTime as unset.
 */
package app.upload;

import android.os.SystemClock;

import app.network.ConnectionProbe;

public final class RetryPolicy {
    public Object lastError;
    public long nextAttemptTime;
    public long deadline;

    public RetryPolicy(int i) {
        // -1 marks that no online poll has happened yet (see pollInterval).
        this.nextAttemptTime = -1L;
    }

    public RetryPolicy() {
        this.deadline = -9223372036854775807L;
        this.nextAttemptTime = -9223372036854775807L;
    }

    public RetryPolicy(long deadline, String lastError, long nextAttemptTime) {
        this.lastError = lastError;
        this.deadline = deadline;
        this.nextAttemptTime = nextAttemptTime;
    }

    // Offline polls quickly; online the interval grows with the time since the first online poll.
    public int pollInterval() {
        // Example: the first online poll at uptime 10,000 stores 10,000; a poll at 200,000 gives
        // elapsed 190,000, past 120,000, so 2000 is returned. Offline polls leave the start unset.
        if (!((ConnectionProbe) this.lastError).isOnline()) {
            return 700;
        }
        long uptimeMillis = SystemClock.uptimeMillis();
        if (this.nextAttemptTime == -1L) {
            this.nextAttemptTime = uptimeMillis;
        }
        long elapsed = uptimeMillis - this.nextAttemptTime;
        if (elapsed <= 120000L) {
            return 1000;
        }
        if (elapsed <= 300000L) {
            return 2000;
        }
        return 4000;
    }

    /**
     * deadline acts as a cap: offline, 5000 gives 5000, while 0 or less gives 10,000; online the
     * ceiling is 1,800,000 (30 minutes).
     */
    public int retryDelay() {
        long j = this.deadline;
        boolean isOnline = ((ConnectionProbe) this.lastError).isOnline();
        if (!isOnline) {
            if (j > 0) {
                return (int) Math.min(j, 10000L);
            }
            return 10000;
        }
        if (j > 0) {
            return (int) Math.min(j, 1800000L);
        }
        return 1800000;
    }

    public void recordFailure(Exception exc) {
        try {
            long elapsedRealtime = SystemClock.elapsedRealtime();
            if (this.lastError == null) {
                this.lastError = exc;
            }
            // A 200 ms window opens at the first failure unless the value read under the p1.z_2.n0
            // lock is positive; in that case deadline stays unset and this method never throws.
            if (this.deadline == -9223372036854775807L) {
                boolean pending;
                synchronized (p1.z_2.n0) {
                    pending = p1.z_2.p0 > 0;
                }
                if (!pending) {
                    this.deadline = elapsedRealtime + 200;
                }
            }
            long j = this.deadline;
            // Once the window has expired, the new exception is attached as suppressed to the
            // first, all state is reset for a fresh window, and the first exception is thrown.
            if (j != -9223372036854775807L && elapsedRealtime >= j) {
                Exception exc2 = (Exception) this.lastError;
                if (exc2 != exc) {
                    exc2.addSuppressed(exc);
                }
                Exception exc3 = (Exception) this.lastError;
                this.lastError = null;
                this.deadline = -9223372036854775807L;
                this.nextAttemptTime = -9223372036854775807L;
                throw exc3;
            }
            // Before the deadline, the next attempt is scheduled 50 ms ahead.
            this.nextAttemptTime = elapsedRealtime + 50;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Rethrows any Throwable, checked or not, unchanged, because the cast to T is erased; the
     * RuntimeException return type lets callers write throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
