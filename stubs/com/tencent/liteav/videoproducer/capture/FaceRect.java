// Stand-in for the LiteAV SDK's face rectangles (not served), in preview coordinates.
package com.tencent.liteav.videoproducer.capture;

import android.graphics.Rect;

import java.util.Collections;
import java.util.List;

public class FaceRect {
    public final List<Rect> rects;

    public FaceRect(List<Rect> rects) {
        this.rects = Collections.unmodifiableList(rects);
    }
}
