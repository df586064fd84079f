/*
 * Stand-in for the Tencent LiteAV SDK's screen-capture holder, which no registry here serves. Type only:
 * the app names its assistant activity (PlatformApi.startActivityForegroundService) and never starts it.
 */
package com.tencent.rtmp.video;

public class TXScreenCapture {
    /** The SDK's screen-capture permission activity. */
    public static class TXScreenCaptureAssistantActivity extends android.app.Activity {
    }
}
