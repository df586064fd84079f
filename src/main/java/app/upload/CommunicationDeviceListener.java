/*
 * Passes each new communication audio device straight to
 * AudioSessionController.onCommDeviceChanged.
 */
package app.upload;

public final class CommunicationDeviceListener implements android.media.AudioManager.OnCommunicationDeviceChangedListener {
    @Override
    public final void onCommunicationDeviceChanged(android.media.AudioDeviceInfo audioDeviceInfo) {
        com.cyvelor.AudioSessionController.onCommDeviceChanged(audioDeviceInfo);
    }
}
