// Stand-in for CameraX's AudioStreamImpl recording callback (not served): reports whether this stream's
// client is silenced.
package a0;

import android.media.AudioManager;
import android.media.AudioRecordingConfiguration;
import java.util.List;

/**
 * Posts on every matching configuration, unlike CameraX, which posts only when silencing changes.
 */
public class g_2 extends AudioManager.AudioRecordingCallback {
    private final m_2.Stream stream;

    public g_2(m_2.Stream stream) {
        this.stream = stream;
    }

    @Override
    public void onRecordingConfigChanged(List<AudioRecordingConfiguration> configs) {
        for (AudioRecordingConfiguration config : configs) {
            if (config.getClientAudioSessionId() == stream.a.getAudioSessionId()) {
                boolean silenced = config.isClientSilenced();
                B0.j_2 callback = stream.h;
                stream.i.execute(() -> callback.a(silenced));
                return;
            }
        }
    }
}
