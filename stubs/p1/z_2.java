// Stand-in for the private statics of Media3's DefaultAudioSink (served, but these are private): the lock and
// the count of AudioTrack releases still pending.
package p1;

public final class z_2 {
    public static final Object n0 = new Object();
    public static int p0;

    private z_2() {
    }
}
