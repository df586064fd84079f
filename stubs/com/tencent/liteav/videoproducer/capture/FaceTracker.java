// Stand-in for the LiteAV SDK's face tracker (not served): maps sensor face bounds into preview coordinates.
package com.tencent.liteav.videoproducer.capture;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class FaceTracker {
    public int sensorRotation;
    public boolean frontCamera;
    private int previewWidth;
    private int previewHeight;
    private volatile FaceRect faceRect = new FaceRect(new ArrayList<>());

    public synchronized void setPreviewSize(int w, int h) {
        previewWidth = w;
        previewHeight = h;
    }

    /** Faces in sensor coordinates, seen through the crop region (the active array when the crop is empty). */
    public synchronized void updateFaces(List<Rect> faces, Rect activeArray, Rect crop) {
        Rect region = crop.isEmpty() ? activeArray : crop;
        List<Rect> rects = new ArrayList<>();
        if (previewWidth > 0 && previewHeight > 0 && !region.isEmpty()) {
            float sx = (float) previewWidth / region.width();
            float sy = (float) previewHeight / region.height();
            for (Rect f : faces) {
                int left = Math.round((f.left - region.left) * sx);
                int right = Math.round((f.right - region.left) * sx);
                int top = Math.round((f.top - region.top) * sy);
                int bottom = Math.round((f.bottom - region.top) * sy);
                rects.add(frontCamera ? new Rect(previewWidth - right, top, previewWidth - left, bottom)
                        : new Rect(left, top, right, bottom));
            }
        }
        faceRect = new FaceRect(rects);
    }

    public FaceRect getFaceRect() {
        return faceRect;
    }

    public synchronized void reset() {
        previewWidth = 0;
        previewHeight = 0;
        faceRect = new FaceRect(new ArrayList<>());
    }
}
