// Stand-in for an R8-merged library receiver (origin not identified).
package stream;

public interface Receiver {
    void receive(Object first, Object second, int value);
}
