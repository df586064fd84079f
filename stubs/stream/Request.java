// Stand-in for an R8-merged library value pair (origin not identified).
package stream;

public class Request {
    public final Object first;
    public final Object second;

    public Request(Object first, Object second) {
        this.first = first;
        this.second = second;
    }
}
