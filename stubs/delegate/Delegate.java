// Stand-in for an R8-merged library delegate (origin not identified): the handler it dispatches to.
package delegate;

public class Delegate {
    public final Handler handler;

    public Delegate(Handler handler) {
        this.handler = handler;
    }

    public interface Handler {
        void dispatch(int what, Object obj);
    }
}
