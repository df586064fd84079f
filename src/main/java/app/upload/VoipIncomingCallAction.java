/*
 * Function0 that updates the pending call-session map in VoipCallNotifications and reports to JS,
 * in one of two modes picked by the constructor that built it. Mode 0 handles an answer: it
 * cancels the notification, reuses or creates the session, marks it answered and makes it the
 * active session. Mode 1 starts ringing: it replaces any earlier session with a fresh one and arms
 * a timeout. Both modes post TimeoutTask on the shared main handler, and mode 1 first removes a
 * replaced session's pending timeout from it.
 */
package app.upload;

import android.content.Context;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.MapsKt;
import tasks.TimeoutTask;

import java.util.HashMap;

public final class VoipIncomingCallAction implements Function0<Unit> {
    // 0: the call was answered and is pending, 1: the call starts ringing
    public final int kind;
    public final String callSessionId;
    public final String callToken;
    public final Context context;
    public final long deadline;

    /**
     * Mode 0 constructor; its parameter order, with context first, is what tells it apart from the
     * mode 1 constructor.
     */
    public VoipIncomingCallAction(Context context, String callSessionId, long deadline, String callToken) {
        this.kind = 0;
        this.context = context;
        this.callSessionId = callSessionId;
        this.deadline = deadline;
        this.callToken = callToken;
    }

    /**
     * Mode 1 constructor, with callSessionId first.
     */
    public VoipIncomingCallAction(String callSessionId, String callToken, long deadline, Context context) {
        this.kind = 1;
        this.callSessionId = callSessionId;
        this.callToken = callToken;
        this.deadline = deadline;
        this.context = context;
    }

    @Override
    public final Unit invoke() {
        switch (this.kind) {
            case 0: {
                CallSession callSession;
                Intrinsics.checkNotNull(this.context);
                VoipCallNotifications.cancelNotification(this.context, this.callSessionId);
                HashMap pendingSessions = VoipCallNotifications.pendingSessions;
                String str = this.callSessionId;
                CallSession existing = (CallSession) pendingSessions.get(str);
                // With no session yet, one is created only if the deadline is still ahead. A
                // deadline of now or earlier returns at once, before answered, activeSession or
                // the voipAnswerPending event are touched, though the notification is already
                // cancelled.
                if (existing == null) {
                    long j = this.deadline;
                    if (j <= System.currentTimeMillis()) {
                        return Unit.INSTANCE;
                    }
                    CallSession created = new CallSession(str, callToken, j);
                    pendingSessions.put(str, created);
                    // The 2000 ms timeout is scheduled only when callToken is non-empty. A reused
                    // existing session keeps whatever timeout it already had.
                    if (callToken.length() > 0) {
                        TimeoutTask timeoutTask = new TimeoutTask(created, 29, this.context);
                        created.timeoutTask = timeoutTask;
                        VoipCallNotifications.mainHandler.postDelayed(timeoutTask, 2000L);
                    }
                    callSession = created;
                } else {
                    callSession = existing;
                }
                // Set on a reused session too, so a later VoipDeclineAction sees the call as
                // answered and only reports idle.
                callSession.answered = true;
                VoipCallNotifications.activeSession = callSession;
                VoipCallNotifications.dispatchEvent("voipAnswerPending", MapsKt.mapOf(new Pair("callSessionId", str)));
                return Unit.INSTANCE;
            }
            // Reached for kind 1, the only other value the constructors set.
            default: {
                HashMap pendingSessions = VoipCallNotifications.pendingSessions;
                String str = this.callSessionId;
                // The earlier session for this id, if any, is dropped and its pending timeout is
                // unposted, so it cannot fire against the replacement.
                CallSession previous = (CallSession) pendingSessions.remove(str);
                if (previous != null) {
                    TimeoutTask previousTask = previous.timeoutTask;
                    if (previousTask != null) {
                        VoipCallNotifications.mainHandler.removeCallbacks(previousTask);
                    }
                    previous.timeoutTask = null;
                }
                // The new session starts unanswered, and its deadline is stored without being
                // compared to the current time.
                CallSession callSession = new CallSession(str, this.callToken, this.deadline);
                pendingSessions.put(str, callSession);
                VoipCallNotifications.dispatchEvent("voipSystemCallState", MapsKt.mapOf(new Pair("callSessionId", str), new Pair("state", "ringing")));
                // Unlike the answered path, the timeout here is scheduled regardless of callToken.
                TimeoutTask timeoutTask = new TimeoutTask(callSession, 29, this.context);
                callSession.timeoutTask = timeoutTask;
                VoipCallNotifications.mainHandler.postDelayed(timeoutTask, 2000L);
                return Unit.INSTANCE;
            }
        }
    }
}
