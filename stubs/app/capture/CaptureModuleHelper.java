// Stand-in for a capture library's module helper (not served here): built from, and keeping, its state.
package app.capture;

public final class CaptureModuleHelper {
    public final CaptureModuleState state;

    public CaptureModuleHelper(CaptureModuleState state) {
        this.state = state;
    }
}
