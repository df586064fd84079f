// Stand-in for React Native's gradient corner directions (not served), under the name the code uses.
package gradient;

public enum CameraSelector {
    TO_TOP_RIGHT,
    TO_BOTTOM_RIGHT,
    TO_TOP_LEFT,
    TO_BOTTOM_LEFT
}
