// Stand-in for the TRTC SDK's listener base class (the SDK is not served here): the callbacks the app
// overrides, doing nothing by default.
package com.tencent.trtc;

import android.os.Bundle;

public abstract class TRTCCloudListener {
    public TRTCCloudListener() {
    }

    public void onEnterRoom(long result) {
    }

    public void onExitRoom(int reason) {
    }

    public void onError(int errCode, String errMsg, Bundle extraInfo) {
    }

    public void onScreenCaptureStopped(int reason) {
    }
}
