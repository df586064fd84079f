// Stand-in for the TRTC SDK's parameter holders (the SDK is not served here): the fields the app sets.
package com.tencent.trtc;

import android.media.projection.MediaProjection;

public class TRTCCloudDef {
    public static class TRTCParams {
        public int sdkAppId;
        public String userId;
        public String userSig;
        public String strRoomId;
        public int role;
    }

    public static class TRTCVideoEncParam {
        public int videoResolution;
        public int videoResolutionMode;
        public int videoFps;
        public int videoBitrate;
        public int minVideoBitrate;
        public boolean enableAdjustRes;
    }

    public static class TRTCNetworkQosParam {
        public int preference;
    }

    public static class TRTCScreenShareParams {
        public MediaProjection mediaProjection;
        public boolean enableForegroundService;
    }
}
