// Stand-in for the TRTC SDK's own capture service (the SDK is not served here); the app only names
// it as a type, and passes enableForegroundService=false so it is never started.
package com.tencent.rtmp.video;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ScreenCaptureService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
