// Stand-in for media3's PS start-code peek (not served in this form), under the name the code uses.
package bits;

public final class StartCodes {
    private StartCodes() {
    }

    /** The big-endian int at data[pos..pos+3]. */
    public static int readStartCode(int pos, byte[] data) {
        return (data[pos] & 0xFF) << 24 | (data[pos + 1] & 0xFF) << 16 | (data[pos + 2] & 0xFF) << 8 | (data[pos + 3] & 0xFF);
    }
}
