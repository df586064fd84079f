/*
 * Plays a local video file full screen on a black background with a standard MediaController,
 * taking the path from the launch intent and finishing at once when none is given. The playback
 * position lives in savedPosition. onPause records it and pauses, and onResume seeks back to it.
 * onSaveInstanceState stores the current position under "position" so onCreate can restore it
 * after recreation. Prepared, completion and error callbacks go to listener objects built with
 * this activity or the controller.
 */
package com.cyvelor;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import app.upload.VideoCompletionListener;
import app.upload.VideoErrorListener;
import app.upload.VideoPreparedListener;

public final class E2eeVideoPlayerActivity extends Activity {
    /**
     * Stays null when onCreate finishes early for a missing path, which is why every later
     * lifecycle method checks it before use.
     */
    public VideoView videoView;
    /**
     * Milliseconds from getCurrentPosition; 0 means play from the start, since onResume seeks only
     * for positive values.
     */
    public int savedPosition;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (getIntent().getBooleanExtra("secure", false)) {
            // FLAG_SECURE blocks screenshots and screen recording when the "secure" extra
            // is true.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        String path = getIntent().getStringExtra("path");
        if (path == null || path.length() == 0) {
            finish();
            return;
        }
        // A fresh launch has no bundle and starts at 0; a recreated activity reads the value
        // written by onSaveInstanceState, and a missing key also yields 0.
        this.savedPosition = bundle != null ? bundle.getInt("position") : 0;
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setBackgroundColor(Color.BLACK);
        VideoView videoView = new VideoView(this);
        this.videoView = videoView;
        // Fills the frame in both directions and centers the video.
        frameLayout.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        setContentView(frameLayout);
        MediaController mediaController = new MediaController(this);
        // Anchoring to the video view positions the controller over the playing video.
        mediaController.setAnchorView(this.videoView);
        this.videoView.setMediaController(mediaController);
        this.videoView.setOnPreparedListener(new VideoPreparedListener(this, mediaController));
        this.videoView.setOnCompletionListener(new VideoCompletionListener(mediaController));
        this.videoView.setOnErrorListener(new VideoErrorListener(this));
        this.videoView.setVideoPath(path);
    }

    @Override
    public final void onDestroy() {
        VideoView videoView = this.videoView;
        if (videoView != null) {
            videoView.stopPlayback();
        }
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        super.onPause();
        VideoView videoView = this.videoView;
        if (videoView != null) {
            this.savedPosition = videoView.getCurrentPosition();
            this.videoView.pause();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        VideoView videoView = this.videoView;
        if (videoView != null) {
            int position = this.savedPosition;
            // A position of 0 skips the seek, so a first start plays from the beginning without a
            // redundant seek.
            if (position > 0) {
                videoView.seekTo(position);
            }
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        VideoView videoView = this.videoView;
        if (videoView != null) {
            // Nothing is written when the view was never created, so a recreated activity then
            // reads 0 and starts from the beginning.
            outState.putInt("position", videoView.getCurrentPosition());
        }
    }
}
