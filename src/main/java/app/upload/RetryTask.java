/*
 * Callable that either builds a thumbnail map or uploads one part, retrying with exponential
 * backoff. Cancellation is checked before each try and after each failure, and either check throws
 * AbortedException.
 */
package app.upload;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Kind 0 builds a thumbnail map. Any other kind uploads one part with retries and reads attempt as
 * the part's index in the job list.
 */
public final class RetryTask implements java.util.concurrent.Callable {

    public final int kind;
    public final Object receiver;
    public final Object argument;
    public final int attempt;

    public RetryTask(Object receiver, Object argument, int attempt, int kind) {
        this.kind = kind;
        this.receiver = receiver;
        this.argument = argument;
        this.attempt = attempt;
    }

    @Override
    public final Object call() throws HttpStatusException, AbortedException, IOException {
        switch (kind) {
            case 0: return com.cyvelor.LocalFileModule.createThumbnailMap((com.cyvelor.LocalFileModule) receiver, (List<String>) argument, attempt);
            default: {
                UploadSession session = (UploadSession) receiver;
                PartSpec part = (PartSpec) argument;
                int partIndex = attempt;
                // This is the session's shared flag, so cancelling the session stops this loop
                // before the next try.
                AtomicBoolean cancelled = session.cancelled;
                int attemptCount = 0;
                while (true) {
                    if (!cancelled.get()) {
                        try {
                            return session.uploadPart(part, partIndex);
                        } catch (Throwable t) {
                            if (cancelled.get()) {
                                throw new AbortedException();
                            }
                            if (t instanceof HttpStatusException) {
                                int sc = ((HttpStatusException) t).statusCode;
                                // A 4xx status is final, except 408 and 429, which are retried
                                // like 5xx statuses and non-HTTP failures.
                                if (400 <= sc && sc < 500) {
                                    if (sc != 408 && sc != 429) {
                                        throw t;
                                    }
                                }
                            }
                            int nextAttemptCount = attemptCount + 1;
                            // The fourth failure is rethrown, so a part gets at most four tries.
                            if (nextAttemptCount > 3) {
                                throw t;
                            }
                            // Reported progress for this part drops back to zero before the part
                            // is tried again.
                            session.reportProgress(partIndex, 0, false);
                            // The backoff doubles each time: waits of 1000, 2000 and 4000 ms,
                            // seven seconds in all if every try fails.
                            long delay = 1000L << attemptCount;
                            try {
                                Thread.sleep(delay);
                                attemptCount = nextAttemptCount;
                            } catch (InterruptedException unused) {
                                throw new AbortedException();
                            }
                        }
                    } else {
                        throw new AbortedException();
                    }
                }
            }
        }
    }
}
