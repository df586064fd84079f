/*
 * Per-call record keyed by a required non-null session id; the id, the optional token and
 * timeoutAt are fixed at construction, while answered and the timeout task are set later by
 * callers.
 */
package app.upload;

import kotlin.jvm.internal.Intrinsics;
import tasks.TimeoutTask;

public final class CallSession {
    public boolean answered;
    public final String callToken;
    public final String sessionId;
    public final long timeoutAt;
    public TimeoutTask timeoutTask;
    public boolean statusCheckPending;

    public CallSession(String sessionId, String callToken, long timeoutAt) {
        Intrinsics.checkNotNullParameter(sessionId, "sessionId");
        this.sessionId = sessionId;
        this.callToken = callToken;
        this.timeoutAt = timeoutAt;
    }
}
