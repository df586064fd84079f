// Stand-in for CameraX's VideoEncoderSession configure resolver (not served): creates the encoder through
// the factory and marks the session READY.
package X;

import androidx.concurrent.futures.CallbackToFutureAdapter;

public class P_2 implements CallbackToFutureAdapter.Resolver<Object> {
    private final O.h_2 session;
    private final C.N0_2 request;
    private final E.Y0_2 timebase;
    private final e_2 factory;

    public P_2(O.h_2 session, C.N0_2 request, E.Y0_2 timebase, Object clock, e_2 factory) {
        this.session = session;
        this.request = request;
        this.timebase = timebase;
        this.factory = factory;
    }

    @Override
    public Object attachCompleter(CallbackToFutureAdapter.Completer<Object> completer) {
        try {
            Object encoder = factory.a(request, timebase);
            session.encoder = encoder;
            // The future completes at once without providing the request a surface, while CameraX
            // waits for the encoder's input surface first.
            session.c = 4;
            completer.set(encoder);
        } catch (RuntimeException t) {
            completer.setException(t);
        }
        return "ConfigureVideoEncoderFuture " + session;
    }
}
