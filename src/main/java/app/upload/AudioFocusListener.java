/*
 * Forwards each audio focus change code unchanged to the static
 * AudioSessionController.onFocusChange handler.
 */
package app.upload;

public final class AudioFocusListener implements android.media.AudioManager.OnAudioFocusChangeListener {
    @Override
    public final void onAudioFocusChange(int focusChange) {
        com.cyvelor.AudioSessionController.onFocusChange(focusChange);
    }
}
