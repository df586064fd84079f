// Stand-in for CameraX's VideoEncoderSession release-future resolvers (not served): kind 0 keeps the
// released completer, kind 1 the ready-to-release completer.
package X;

import androidx.concurrent.futures.CallbackToFutureAdapter;

public class O_2 implements CallbackToFutureAdapter.Resolver<Object> {
    private final O.h_2 session;
    private final int kind;

    public O_2(O.h_2 session, int kind) {
        this.session = session;
        this.kind = kind;
    }

    @Override
    public Object attachCompleter(CallbackToFutureAdapter.Completer<Object> completer) {
        if (kind == 0) {
            session.released = completer;
            return "ReleasedFuture " + session;
        }
        session.readyToRelease = completer;
        return "ReadyToReleaseFuture " + session;
    }
}
