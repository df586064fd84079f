// Stand-in for the camera library's frame processor (not served); type only.
package com.zalterio.camera.frameprocessors;

public class FrameProcessor {
}
