/*
 * Passes every audio mode change unchanged to AudioSessionController.onAudioModeChanged.
 */
package app.upload;

public final class AudioModeListener implements android.media.AudioManager.OnModeChangedListener {
    @Override
    public final void onModeChanged(int mode) {
        com.cyvelor.AudioSessionController.onAudioModeChanged(mode);
    }
}
