// Stand-in for CameraX's Config.OptionPriority (not served).
package E;

public enum OptionPriority {
    ALWAYS_OVERRIDE, REQUIRED, OPTIONAL
}
