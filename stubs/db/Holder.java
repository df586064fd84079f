// Stand-in for a Media3 background-thread state holder (a private of the served library): the state, the
// worker that delivers it, and the state last delivered.
package db;

public class Holder {
    public Object state;
    /** A common.Worker. */
    public final Object worker;
    public Object shown;

    public Holder(Object worker, Object state) {
        this.worker = worker;
        this.state = state;
    }
}
