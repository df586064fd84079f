/*
 * Holds a Kotlin ArrayDeque with read and write indices, both starting at zero.
 */
package app.upload;

public final class SessionHolder {

    public final kotlin.collections.ArrayDeque buffer;
    public int readIndex;
    public int writeIndex;

    public SessionHolder() {
        this.buffer = new kotlin.collections.ArrayDeque();
    }
}
