// Stand-in for a merged CameraX callback class (not served). Kind 20, the only one the code makes, watches an
// encoder input buffer's termination for TypedDelegate kind 17: a failure is an encode error.
package Y7;

import delegates.TypedDelegate;

public final class c_2 implements J.c_2 {
    public final int kind;
    private final Object arg;

    public c_2(int kind, Object arg) {
        this.kind = kind;
        this.arg = arg;
    }

    @Override
    public void d(Object result) {
        // A buffer that terminated normally needs nothing more.
    }

    @Override
    public void y(Throwable t) {
        ((e0.z_2) ((TypedDelegate) arg).payload).b(0, t.getMessage(), t);
    }
}
