package app.upload;

/**
 * Both indices start at 0, and the buffer is never replaced.
 */
public final class SessionHolder {

    public final sa.g_2 buffer;
    public int readIndex;
    public int writeIndex;

    public SessionHolder() {
        this.buffer = new sa.g_2();
    }
}
