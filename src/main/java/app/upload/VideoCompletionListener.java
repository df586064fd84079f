/*
 * When playback ends, shows the media controller with timeout 0, which keeps it on screen until it
 * is hidden.
 */
package app.upload;

import android.media.MediaPlayer;
import android.widget.MediaController;

public final class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
    public final MediaController controller;

    public VideoCompletionListener(MediaController controller) {
        this.controller = controller;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        controller.show(0);
    }
}
