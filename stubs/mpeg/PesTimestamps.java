// Stand-in for media3's PsDurationReader.readScrValueFromPack (not served in this form), under the name the
// code uses: the 33-bit SCR base of an MPEG-PS pack header.
package mpeg;

import parsing.ParsableBytes;

public final class PesTimestamps {
    /** media3's C.TIME_UNSET. */
    public static final long TIME_UNSET = -9223372036854775807L;

    private PesTimestamps() {
    }

    /** The SCR base from the 9 bytes at b.position, read without moving; TIME_UNSET when short or unmarked. */
    public static long readScr(ParsableBytes b) {
        if (b.bytesLeft() < 9) return TIME_UNSET;
        byte[] d = b.data;
        int p = b.position;
        if ((d[p] & 0xC4) != 0x44 || (d[p + 2] & 0x04) != 0x04 || (d[p + 4] & 0x04) != 0x04
                || (d[p + 5] & 0x01) != 0x01 || (d[p + 8] & 0x03) != 0x03) {
            return TIME_UNSET;
        }
        return ((d[p] & 0x38L) >> 3) << 30 | (d[p] & 0x03L) << 28 | (d[p + 1] & 0xFFL) << 20
                | ((d[p + 2] & 0xF8L) >> 3) << 15 | (d[p + 2] & 0x03L) << 13 | (d[p + 3] & 0xFFL) << 5
                | (d[p + 4] & 0xF8L) >> 3;
    }
}
