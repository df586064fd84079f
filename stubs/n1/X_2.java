// Stand-in for Media3's MediaSourceList.ForwardingEventListener (a private of the served library): the
// media-source listener it forwards to.
package n1;

import androidx.media3.exoplayer.source.MediaSourceEventListener;

public class X_2 {
    public final Owner b;

    public X_2(MediaSourceEventListener listener) {
        this.b = new Owner(listener);
    }

    public static class Owner {
        public final MediaSourceEventListener h;

        Owner(MediaSourceEventListener listener) {
            this.h = listener;
        }
    }
}
