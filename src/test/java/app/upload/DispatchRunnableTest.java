/*
 * Checks that DispatchRunnable, built with kind 1, delivers a load error to a media3
 * MediaSourceEventListener. It unpacks the window index and period id from a Pair and passes every
 * other argument through unchanged.
 */
package app.upload;

import static org.junit.Assert.assertEquals;

import android.net.Uri;
import android.util.Pair;

import androidx.media3.common.C;
import androidx.media3.datasource.DataSpec;
import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.MediaLoadData;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.MediaSourceEventListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DispatchRunnableTest {
    @Test
    public void loadErrorIsForwarded() {
        List<Object> got = new ArrayList<>();
        MediaSourceEventListener listener = new MediaSourceEventListener() {
            @Override
            public void onLoadError(int windowIndex, MediaSource.MediaPeriodId id, LoadEventInfo info, MediaLoadData data,
                    IOException error, boolean wasCanceled) {
                // Records the arguments in call order, so one equality check covers all six.
                got.addAll(Arrays.asList(windowIndex, id, info, data, error, wasCanceled));
            }
        };
        MediaSource.MediaPeriodId id = new MediaSource.MediaPeriodId("p");
        LoadEventInfo info = new LoadEventInfo(1, new DataSpec(Uri.EMPTY), 0);
        MediaLoadData data = new MediaLoadData(C.DATA_TYPE_MEDIA);
        IOException error = new IOException("x");
        // The Pair carries window index 3 and the period id, and the final true is wasCanceled.
        new DispatchRunnable(new n1.X_2(listener), Pair.create(3, id), info, data, error, true, 1).run();
        assertEquals(Arrays.asList(3, id, info, data, error, true), got);
    }
}
