// Stand-in for the camera library's frame-processor proxy (not served): the frame processor set for each
// camera view tag. The camera view itself is not in the tree.
package com.zalterio.camera.frameprocessors;

import java.util.HashMap;
import java.util.Map;

public class VisionCameraProxy {
    public final Map<Integer, FrameProcessor> frameProcessors = new HashMap<>();

    public static void applyFrameProcessor(VisionCameraProxy proxy, int viewTag, FrameProcessor frameProcessor) {
        proxy.frameProcessors.put(viewTag, frameProcessor);
    }
}
