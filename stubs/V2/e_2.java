// Stand-in for Media3's VideoRendererEventListener.EventDispatcher (R8-merged): the listener it forwards to.
package V2;

public class e_2 {
    public final Object c;

    public e_2(Object listener) {
        this.c = listener;
    }
}
