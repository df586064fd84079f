/*
 * When the projection stops, posts a CallbackRunnable built with 7 to ScreenShareManager's main
 * handler instead of acting on the calling thread.
 */
package app.upload;

import android.media.projection.MediaProjection;

import callbacks.CallbackRunnable;

public final class ProjectionStopCallback extends MediaProjection.Callback {
    public ProjectionStopCallback() {
    }

    @Override
    public final void onStop() {
        ScreenShareManager.mainHandler.post(new CallbackRunnable(7));
    }
}
