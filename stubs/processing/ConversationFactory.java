// Stand-in for CameraX's OutConfig (not served), under the name the code uses: the output's target bits,
// 1 preview, 2 video capture, 4 image capture.
package processing;

public class ConversationFactory {
    public int state;
}
