// Stand-in for Google datatransport's TransportBackend (not served): decorates an event.
package b6;

public interface b_2 {
    Object a(d6.i_2 event);
}
