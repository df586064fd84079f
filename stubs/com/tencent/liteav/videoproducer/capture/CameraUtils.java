// Stand-in for the LiteAV SDK's camera helpers (not served): preview size, aspect ratio, exposure and
// fps range choice.
package com.tencent.liteav.videoproducer.capture;

import com.tencent.liteav.base.util.CameraRotation;
import com.tencent.liteav.base.util.Size;
import com.tencent.liteav.videoproducer.common.FpsRange;

import java.util.List;

public final class CameraUtils {
    private CameraUtils() {
    }

    /**
     * The smallest size of the requested aspect ratio that covers w x h, else the size nearest in area.
     * For 90 and 270 degrees the camera's sizes are turned first; the answer is in the requested orientation.
     */
    public static Size findBestPreviewSize(List<Size> sizes, CameraRotation rotation, int w, int h, int strategy) {
        if (sizes == null || sizes.isEmpty()) {
            return new Size(w, h);
        }
        boolean turn = rotation == CameraRotation.ROTATION_90 || rotation == CameraRotation.ROTATION_270;
        long area = (long) w * h;
        Size best = null;
        Size nearest = null;
        for (Size s : sizes) {
            Size c = turn ? new Size(s.height, s.width) : s;
            long a = (long) c.width * c.height;
            if (Math.abs((float) c.width / c.height - (float) w / h) <= 0.01f && a >= area
                    && (best == null || a < (long) best.width * best.height)) {
                best = c;
            }
            if (nearest == null || Math.abs(a - area) < Math.abs((long) nearest.width * nearest.height - area)) {
                nearest = c;
            }
        }
        return best != null ? best : nearest;
    }

    /** Compares long/short side ratios, whatever the orientation; fuzzy allows 0.1. */
    public static boolean isAspectRatioMatch(Size a, Size b, boolean fuzzy) {
        long aLong = Math.max(a.width, a.height);
        long aShort = Math.min(a.width, a.height);
        long bLong = Math.max(b.width, b.height);
        long bShort = Math.min(b.width, b.height);
        if (fuzzy) {
            return Math.abs((double) aLong / aShort - (double) bLong / bShort) <= 0.1;
        }
        return aLong * bShort == bLong * aShort;
    }

    /** Maps a normalized exposure in [-1, 1] onto the camera's index range. */
    public static int toExposureCompensation(float norm, int min, int max) {
        float n = Math.max(-1f, Math.min(1f, norm));
        return Math.round(n >= 0 ? n * max : -n * min);
    }

    /**
     * Among ranges reaching fps, the one with the smallest maximum; on a tie the widest when dynamic,
     * else the narrowest. Null when none reaches fps.
     */
    public static FpsRange selectFpsRange(FpsRange[] ranges, int fps, boolean dynamic) {
        FpsRange best = null;
        for (FpsRange r : ranges) {
            if (r.max < fps) {
                continue;
            }
            if (best == null || r.max < best.max
                    || r.max == best.max && (dynamic ? r.min < best.min : r.min > best.min)) {
                best = r;
            }
        }
        return best;
    }
}
