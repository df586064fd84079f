/*
 * Immutable record of one state change: previous state, new state, reason, clock time and sequence
 * number, with value equality over all five fields.
 */
package app.upload;

import kotlin.jvm.internal.Intrinsics;

public final class ArbiterTransition {

    public final String fromState;
    public final String toState;
    public final String reason;
    public final long since;
    public final int seq;

    public ArbiterTransition(String fromState, String toState, String reason, long since, int seq) {
        this.fromState = fromState;
        this.toState = toState;
        this.reason = reason;
        this.since = since;
        this.seq = seq;
    }

    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof ArbiterTransition)) return false;
        ArbiterTransition arbiterTransition = (ArbiterTransition) obj;
        // The strings are compared with areEqual, which accepts null on either side.
        if (!Intrinsics.areEqual(this.fromState, arbiterTransition.fromState)) return false;
        if (!Intrinsics.areEqual(this.toState, arbiterTransition.toState)) return false;
        if (!Intrinsics.areEqual(this.reason, arbiterTransition.reason)) return false;
        if (this.since != arbiterTransition.since) return false;
        return this.seq == arbiterTransition.seq;
    }

    public final int hashCode() {
        // This expands to the usual fold
        // (((from*31+to)*31+reason)*31+Long.hashCode(since))*31+seq, so equal records hash alike.
        return Integer.hashCode(this.seq) + ((Long.hashCode(this.since) + ((this.fromState.hashCode() * 31 + this.toState.hashCode()) * 31 + this.reason.hashCode()) * 31) * 31);
    }

    public final String toString() {
        return "ArbiterTransition(from=" + this.fromState + ", to=" + this.toState + ", reason=" + this.reason + ", since=" + this.since + ", seq=" + this.seq + ")";
    }
}
