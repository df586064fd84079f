// Stand-in for the CameraX quirk of the same name (not served); used as a class literal.
package androidx.camera.video.internal.compat.quirk;

public class StopCodecAfterSurfaceRemovalCrashMediaServerQuirk {
}
