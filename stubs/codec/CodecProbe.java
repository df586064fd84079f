// Stand-in for CameraX's VideoEncoderInfoImpl lookup (not served), under the name the code uses: the
// device's encoder for a format.
package codec;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import encoder.EncoderNotFoundException;
import encoder.VideoCapabilities;

public final class CodecProbe {
    private CodecProbe() {
    }

    public static VideoCapabilities probe(MediaFormat format, Object unused) throws EncoderNotFoundException {
        MediaCodecList list = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
        String name = list.findEncoderForFormat(format);
        String mime = format.getString(MediaFormat.KEY_MIME);
        for (MediaCodecInfo info : list.getCodecInfos()) {
            if (info.getName().equals(name)) {
                return new VideoCapabilities(info.getCapabilitiesForType(mime).getVideoCapabilities().getBitrateRange());
            }
        }
        throw new EncoderNotFoundException("No encoder for " + mime);
    }
}
