// Stand-in for a capture library's module state (not served here): a type that the helper keeps.
package app.capture;

public final class CaptureModuleState {
}
