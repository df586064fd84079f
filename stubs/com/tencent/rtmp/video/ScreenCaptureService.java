package com.tencent.rtmp.video;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the TRTC SDK's screen-capture service, which no registry serves. The app only
 * names it as a parameter type (ServiceHelpers.startCaptureForeground).
 */
public class ScreenCaptureService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
