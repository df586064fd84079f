// Stand-in for media3's DashSegmentIndex (media3-exoplayer-dash is not served), under the obfuscated method
// names the code uses: A getAvailableSegmentCount, b getTimeUs, e getDurationUs, f getSegmentNum,
// h getNextSegmentAvailableTimeUs, i getSegmentUrl, o getFirstAvailableSegmentNum, u isExplicit,
// x getFirstSegmentNum, z getSegmentCount.
package q1;

public interface g_2 {
    long A(long periodDurationUs, long nowUnixTimeUs);

    long b(long segmentNum);

    long e(long segmentNum, long periodDurationUs);

    long f(long timeUs, long periodDurationUs);

    long h(long periodDurationUs, long nowUnixTimeUs);

    r1.j_2 i(long segmentNum);

    long o(long periodDurationUs, long nowUnixTimeUs);

    boolean u();

    long x();

    long z(long periodDurationUs);
}
