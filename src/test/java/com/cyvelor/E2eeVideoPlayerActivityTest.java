/*
 * Runs E2eeVideoPlayerActivity under Robolectric with intents built by intent, checking that it
 * plays the path extra in its videoView, sets FLAG_SECURE when secure is true, and wires the
 * prepared, completion and error listeners to that view. The second test checks that the playback
 * position survives recreation as savedPosition and that an intent without a path finishes the
 * activity.
 */
package com.cyvelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.WindowManager;

import app.upload.VideoCompletionListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class E2eeVideoPlayerActivityTest {
    private static Intent intent(String path, boolean secure) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), E2eeVideoPlayerActivity.class);
        // A null path leaves the extra out, for the case where the activity must finish.
        if (path != null) i.putExtra("path", path);
        return i.putExtra("secure", secure);
    }

    @Test
    public void playsSecurelyAndListenersActOnItsVideoView() {
        E2eeVideoPlayerActivity activity =
                Robolectric.buildActivity(E2eeVideoPlayerActivity.class, intent("/data/v.mp4", true)).setup().get();
        ShadowVideoView video = shadowOf(activity.videoView);
        assertEquals("/data/v.mp4", video.getVideoPath());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        VideoCompletionListener completion = (VideoCompletionListener) video.getOnCompletionListener();
        // The platform VideoView attaches itself to the controller when it opens the file.
        completion.controller.setMediaPlayer(activity.videoView);
        // onPrepared must start playback, which the shadow records as the state START.
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // The controller is hidden first, so that completion has to show it again.
        completion.controller.hide();
        completion.onCompletion(null);
        assertTrue(completion.controller.isShowing());
        // The error listener returns true, marking the error as handled, and finishes the
        // activity.
        assertTrue(video.getOnErrorListener().onError(null, 1, 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void positionSurvivesRecreationAndNoPathFinishes() {
        ActivityController<E2eeVideoPlayerActivity> controller =
                Robolectric.buildActivity(E2eeVideoPlayerActivity.class, intent("/data/v.mp4", false)).setup();
        controller.get().videoView.seekTo(1500);
        // After a seek to 1500 ms, recreate saves and restores state, and the new instance holds
        // 1500 in savedPosition.
        assertEquals(1500, controller.recreate().get().savedPosition);
        assertTrue(Robolectric.buildActivity(E2eeVideoPlayerActivity.class, intent(null, false)).setup().get().isFinishing());
    }
}
