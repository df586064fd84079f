/*
 * Immutable log record of one audio event, with value equality and a readable toString. It holds a
 * timestamp, a sequence number, the event kind, the app, the state and a map of extra data.
 */
package app.upload;

import kotlin.jvm.internal.Intrinsics;

import java.util.Map;

public final class AudioLogEntry {

    public final long time;
    public final int seq;
    public final String kind;
    public final String app;
    public final String state;
    public final Map data;

    public AudioLogEntry(long time, int seq, String kind, String app, String state, Map data) {
        this.time = time;
        this.seq = seq;
        this.kind = kind;
        this.app = app;
        this.state = state;
        this.data = data;
    }

    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof AudioLogEntry)) return false;
        AudioLogEntry audioLogEntry = (AudioLogEntry) obj;
        // All six fields must match; the map is compared with its own equals, so its entries
        // decide, not its identity.
        if (this.time != audioLogEntry.time || this.seq != audioLogEntry.seq || !Intrinsics.areEqual(this.kind, audioLogEntry.kind) || !Intrinsics.areEqual(this.app, audioLogEntry.app) || !Intrinsics.areEqual(this.state, audioLogEntry.state) || !Intrinsics.areEqual(this.data, audioLogEntry.data)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Equivalent to folding the fields in declaration order with multiplier 31, starting from
        // Long.hashCode(time) and ending with the map's hash.
        return this.data.hashCode() + (((((Long.hashCode(this.time) * 31 + Integer.hashCode(this.seq)) * 31 + this.kind.hashCode()) * 31 + this.app.hashCode()) * 31 + this.state.hashCode()) * 31);
    }

    public final String toString() {
        // time is printed under the label t; every other field is printed under its own name.
        StringBuilder sb = new StringBuilder("AudioLogEntry(t=");
        sb.append(this.time);
        sb.append(", seq=");
        sb.append(this.seq);
        sb.append(", kind=");
        sb.append(this.kind);
        sb.append(", app=");
        sb.append(this.app);
        sb.append(", state=");
        sb.append(this.state);
        sb.append(", data=");
        return sb.append(this.data).append(")").toString();
    }
}
