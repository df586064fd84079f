package tasks;

import android.content.Context;

import app.upload.CallSession;
import app.upload.VoipCallNotifications;
import runner.ReactiveTask;

/**
 * Ringing-session poll on the main thread: ends the session once it expires, otherwise asks the
 * server for the call state every 2 s while the session stays registered.
 */
public final class TimeoutTask implements Runnable {
    public final CallSession session;
    public final int kind;
    public final Context context;

    public TimeoutTask(CallSession session, int kind, Context context) {
        this.session = session;
        this.kind = kind;
        this.context = context;
    }

    @Override
    public void run() {
        CallSession session = this.session;
        if (VoipCallNotifications.pendingSessions.get(session.sessionId) != session) {
            return;
        }
        if (System.currentTimeMillis() >= session.timeoutAt) {
            VoipCallNotifications.clearSession(context, session, true);
            return;
        }
        String callToken = session.callToken;
        if (callToken != null && callToken.length() > 0 && !session.statusCheckPending) {
            session.statusCheckPending = true;
            VoipCallNotifications.backgroundExecutor.execute(new ReactiveTask(context, 17, session));
        }
        VoipCallNotifications.mainHandler.postDelayed(this, 2000L);
    }
}
