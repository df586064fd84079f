/*
 * Handles a decline for one call session id. It cancels the call notification, clears any pending
 * session and reports to JS through dispatchEvent. A session that was already answered only
 * reports the idle state before onDone runs. Otherwise a decline action and the idle state are
 * reported, and when a call token is known, onDone is passed to a DispatchTask on the background
 * executor instead of being called here.
 */
package app.upload;

import android.content.Context;

import app.dispatch.DispatchTask;
import app.react.provider.ReactProvider;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class VoipDeclineAction implements Function0 {
    public final String callSessionId;
    public final Context context;
    public final ReactProvider onDone;
    public final String fallbackId;

    public VoipDeclineAction(String callSessionId, Context context, ReactProvider onDone, String fallbackId) {
        this.callSessionId = callSessionId;
        this.context = context;
        this.onDone = onDone;
        this.fallbackId = fallbackId;
    }

    @Override
    public final Object invoke() {
        // Held in a local before clearSession runs; answered and callToken are read from this
        // reference afterwards.
        CallSession callSession = VoipCallNotifications.pendingSessions.get(this.callSessionId);
        Intrinsics.checkNotNull(this.context);
        VoipCallNotifications.cancelNotification(this.context, this.callSessionId);
        if (callSession != null) {
            VoipCallNotifications.clearSession(this.context, callSession, false);
        }
        // An answered call skips the decline event and the token task: only idle is reported and
        // onDone is called directly.
        if (callSession != null && callSession.answered) {
            VoipCallNotifications.dispatchEvent("voipSystemCallState", MapsKt.mapOf(new Pair("callSessionId", this.callSessionId), new Pair("state", "idle")));
            this.onDone.invoke();
            return Unit.INSTANCE;
        }
        VoipCallNotifications.dispatchEvent("voipCallAction", MapsKt.mapOf(new Pair("callSessionId", this.callSessionId), new Pair("action", "decline")));
        VoipCallNotifications.dispatchEvent("voipSystemCallState", MapsKt.mapOf(new Pair("callSessionId", this.callSessionId), new Pair("state", "idle")));
        // Uses the session's call token, else fallbackId. Null or empty skips the background task
        // and calls onDone directly.
        String callToken = callSession != null ? callSession.callToken : this.fallbackId;
        if (callToken != null && callToken.length() != 0) {
            VoipCallNotifications.backgroundExecutor.execute(new DispatchTask(25, this.context, callToken, this.onDone));
            return Unit.INSTANCE;
        }
        this.onDone.invoke();
        return Unit.INSTANCE;
    }
}
