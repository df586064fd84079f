// Stand-in for Media3's PlaybackInfoUpdate (a private of the served library).
package player;

public class ExoRecord {
    public int count;
    public boolean hasReason;
    public int reason;
    /** A player.Snapshot. */
    public Object snapshot;
}
