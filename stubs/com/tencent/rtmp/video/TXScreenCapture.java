// Stand-in for the TRTC SDK's screen-capture holder (the SDK is not served here); the app only names
// its consent activity as a type.
package com.tencent.rtmp.video;

import android.app.Activity;

public class TXScreenCapture {
    public static class TXScreenCaptureAssistantActivity extends Activity {
    }
}
