// Stand-in for CameraX's EncoderCallback as the codec callback sees it (not served).
package codec;

public interface OutputSink {
    /** The new output format, in an Envelope of kind 5. */
    void post(app.webview.Envelope config);

    void onEvent(Event event);
}
