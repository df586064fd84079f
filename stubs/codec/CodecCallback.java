// Stand-in for CameraX's EncoderImpl.MediaCodecCallback (not served): the session it reports to.
package codec;

public class CodecCallback {
    public final CodecSession session;
    public boolean codecReset;

    public CodecCallback(CodecSession session) {
        this.session = session;
    }

    public void onEncodeStart() {
        session.started = true;
    }
}
