// Stand-in for Media3's AudioManagerCompat holder (a private of the served library).
package audio;

import android.media.AudioManager;

public final class AudioHolder {
    public static AudioManager audioManager;

    private AudioHolder() {
    }
}
