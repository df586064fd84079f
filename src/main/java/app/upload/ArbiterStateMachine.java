/*
 * Tracks a named state, starting at "idle" with no reason, and records each change as an
 * ArbiterTransition stamped with the clock time and a sequence number.
 */
package app.upload;

import timing.ClockSource;

public final class ArbiterStateMachine {

    public final kotlin.jvm.functions.Function0 clock;
    public String state;
    public String reason;
    public long since;
    public boolean pending;
    public boolean active;
    public int seq;

    public ArbiterStateMachine() {
        this.clock = new ClockSource(6);
        this.state = "idle";
        this.since = ((Number) this.clock.invoke()).longValue();
    }

    /**
     * Takes a fresh clock reading and bumps seq before building the record. The first transition
     * therefore has seq 1, and each record carries the time of its own change.
     */
    public final ArbiterTransition transition(String newState, String newReason) {
        String oldState = this.state;
        this.state = newState;
        this.reason = newReason;
        this.since = ((Number) this.clock.invoke()).longValue();
        int nextSeq = this.seq + 1;
        this.seq = nextSeq;
        return new ArbiterTransition(oldState, newState, newReason, this.since, nextSeq);
    }

    /** @return the transition to idle, or null if already idle. */
    public final ArbiterTransition stop() {
        // pending is cleared even when the state is already idle.
        this.pending = false;
        if (!this.state.equals("idle")) {
            return transition("idle", "stop");
        }
        return null;
    }
}
