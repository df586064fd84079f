// Stand-in for Media3's MediaSourceList.ForwardingEventListener (a private of the served library): the DRM
// listener it forwards to.
package session;

import androidx.media3.exoplayer.drm.DrmSessionEventListener;

public class SessionHolder {
    public final Owner owner;

    public SessionHolder(DrmSessionEventListener handler) {
        this.owner = new Owner(handler);
    }

    public static class Owner {
        public final DrmSessionEventListener handler;

        Owner(DrmSessionEventListener handler) {
            this.handler = handler;
        }
    }
}
