// Stand-in for media3's ParsableByteArray (served, but in another form), under the name the code uses.
package parsing;

public class ParsableBytes {
    public byte[] data = new byte[0];
    public int position;
    public int limit;

    /** Resets to n bytes: grows data if shorter, position 0, limit n. */
    public void ensureCapacity(int n) {
        if (data.length < n) data = new byte[n];
        position = 0;
        limit = n;
    }

    public int bytesLeft() {
        return limit - position;
    }

    public void skipBytes(int n) {
        setPosition(position + n);
    }

    public int readUnsignedByte() {
        return data[position++] & 0xFF;
    }

    public int readUnsignedShort() {
        int value = (data[position] & 0xFF) << 8 | (data[position + 1] & 0xFF);
        position += 2;
        return value;
    }

    public void setPosition(int position) {
        if (position < 0 || position > limit) throw new IllegalArgumentException("position " + position);
        this.position = position;
    }

    public void writeBytes(int len, byte[] d) {
        data = d;
        position = 0;
        limit = len;
    }
}
