// Stand-in for the TRTC SDK's cloud service (the SDK and its servers are not served here): it checks
// the room parameters and capture as the SDK does, keeps the room and capture state, and answers
// every call through the listeners, posted on the main looper. No media is sent.
package com.tencent.trtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class TRTCCloud {
    private static TRTCCloud instance;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<TRTCCloudListener> listeners = new CopyOnWriteArrayList<>();
    public boolean autoRecvAudio = true;
    public boolean autoRecvVideo = true;
    public TRTCCloudDef.TRTCNetworkQosParam qosParam;
    public boolean capturing;
    public boolean systemAudioLoopback;
    public boolean inRoom;

    private TRTCCloud(Context context) {
        this.context = context;
    }

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (instance == null) {
            instance = new TRTCCloud(context.getApplicationContext());
        }
        return instance;
    }

    public void addListener(TRTCCloudListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeListener(TRTCCloudListener listener) {
        listeners.remove(listener);
    }

    public void setDefaultStreamRecvMode(boolean autoRecvAudio, boolean autoRecvVideo) {
        this.autoRecvAudio = autoRecvAudio;
        this.autoRecvVideo = autoRecvVideo;
    }

    public void setNetworkQosParam(TRTCCloudDef.TRTCNetworkQosParam param) {
        this.qosParam = param;
    }

    /**
     * streamType and encParam are ignored here, whereas the TRTC SDK sends the shared screen as
     * that stream type and encodes it with those settings.
     */
    public void startScreenCapture(int streamType, TRTCCloudDef.TRTCVideoEncParam encParam,
            TRTCCloudDef.TRTCScreenShareParams shareParams) {
        if (shareParams == null || shareParams.mediaProjection == null) {
            post(l -> l.onError(-1308, "screen capture start failed", null));
            return;
        }
        capturing = true;
    }

    public void stopScreenCapture() {
        if (capturing) {
            capturing = false;
            post(l -> l.onScreenCaptureStopped(0));
        }
    }

    public void startSystemAudioLoopback() {
        systemAudioLoopback = true;
    }

    public void stopSystemAudioLoopback() {
        systemAudioLoopback = false;
    }

    /**
     * The scene argument and params.role are ignored here, whereas the TRTC SDK uses them to pick
     * the call or live mode and the user's role in the room.
     */
    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        long start = SystemClock.elapsedRealtime();
        int code = params == null ? -3316
                : params.sdkAppId <= 0 ? -3317
                : isBlank(params.strRoomId) ? -3318
                : isBlank(params.userId) ? -3319
                : isBlank(params.userSig) ? -3320 : 0;
        if (code != 0) {
            post(l -> l.onError(code, "enter room failed", null));
            post(l -> l.onEnterRoom(code));
            return;
        }
        inRoom = true;
        post(l -> l.onEnterRoom(Math.max(1, SystemClock.elapsedRealtime() - start)));
    }

    public void exitRoom() {
        if (inRoom) {
            inRoom = false;
            post(l -> l.onExitRoom(0));
        }
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private void post(Consumer<TRTCCloudListener> callback) {
        main.post(() -> {
            for (TRTCCloudListener listener : listeners) {
                callback.accept(listener);
            }
        });
    }
}
