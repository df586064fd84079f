/*
 * Once the media is ready, resumes from the activity's saved position if it is positive, otherwise
 * plays from the start, then shows the controller with its default timeout.
 */
package app.upload;

import android.media.MediaPlayer;
import android.widget.MediaController;

import com.cyvelor.E2eeVideoPlayerActivity;

public final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    public final E2eeVideoPlayerActivity activity;
    public final MediaController controller;

    public VideoPreparedListener(E2eeVideoPlayerActivity activity, MediaController controller) {
        this.activity = activity;
        this.controller = controller;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (activity.savedPosition > 0) {
            activity.videoView.seekTo(activity.savedPosition);
        }
        activity.videoView.start();
        controller.show();
    }
}
