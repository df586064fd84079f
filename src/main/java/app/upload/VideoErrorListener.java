/*
 * Closes the player activity on any playback error and returns true, which marks the error as
 * handled so the completion listener is not called.
 */
package app.upload;

import android.media.MediaPlayer;

import com.cyvelor.E2eeVideoPlayerActivity;

public final class VideoErrorListener implements MediaPlayer.OnErrorListener {
    public final E2eeVideoPlayerActivity activity;

    public VideoErrorListener(E2eeVideoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        activity.finish();
        return true;
    }
}
