/*
 * Turns TRTC room and capture events into changes of ScreenShareManager's shared static state. A
 * successful room entry moves STARTING to SHARING and reports "started"; errors, exits and capture
 * stops end the session through failEnterRoom or stopSession, with a reason built from the SDK's
 * codes.
 */
package app.upload;

import android.os.Bundle;
import android.util.Log;

import com.tencent.trtc.TRTCCloudListener;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.text.StringsKt;

public final class ScreenShareListener extends TRTCCloudListener {

    @Override
    public final void onEnterRoom(long result) {
        if (ScreenShareManager.state == ScreenShareStatus.STARTING) {
            // A non-positive result is an error code; it is kept for a delayed check.
            if (result <= 0L) {
                // The code is kept so a later onError, while still STARTING, can report it through
                // failEnterRoom; timeoutTask runs 800 ms later on the main handler.
                ScreenShareManager.enterRoomError = result;
                ScreenShareManager.mainHandler.postDelayed(
                        ScreenShareManager.timeoutTask,
                        800L
                );
                return;
            }
            ScreenShareManager.state = ScreenShareStatus.SHARING;
            Function3<String, String, String, Unit> callback = ScreenShareManager.callback;
            if (callback != null) {
                callback.invoke("started", null, null);
            }
        }
    }

    @Override
    public final void onError(
            int errCode,
            String errMsg,
            Bundle extraInfo
    ) {
        Log.w("ScreenShare", "trtc error " + errCode + " " + errMsg);
        Long enterRoomError = ScreenShareManager.enterRoomError;
        // A stored enter-room error takes priority: the SDK's code and message, joined by a space
        // with a null message as empty, go with it to failEnterRoom.
        if (enterRoomError != null && ScreenShareManager.state == ScreenShareStatus.STARTING) {
            ScreenShareManager.failEnterRoom(
                    enterRoomError,
                    errCode + " " + (errMsg == null ? "" : errMsg)
            );
            return;
        }
        ScreenShareStatus status = ScreenShareManager.state;
        if (status == ScreenShareStatus.STARTING || status == ScreenShareStatus.SHARING) {
            // A failure while sharing reports "stopped", while still starting "failed"; the
            // message is cut to 120 characters, so code 5 with a long text gives "trtc_5|" plus
            // its first 120 characters.
            ScreenShareManager.stopSession(
                    ScreenShareManager.state == ScreenShareStatus.SHARING ? "stopped" : "failed",
                    "error",
                    "trtc_" + errCode + "|" + StringsKt.take(
                            errMsg == null ? "" : errMsg,
                            120
                    )
            );
        }
    }

    @Override
    public final void onExitRoom(int reason) {
        // Only a nonzero reason while SHARING ends the session.
        if (ScreenShareManager.state == ScreenShareStatus.SHARING &&
                reason != 0) {
            ScreenShareManager.stopSession(
                    "stopped",
                    "error",
                    "exit_room_" + reason
            );
        }
    }

    @Override
    public final void onScreenCaptureStopped(int reason) {
        if (ScreenShareManager.state != ScreenShareStatus.IDLE &&
                !ScreenShareManager.stopped) {
            ScreenShareManager.stopSession(
                    "stopped",
                    "system_stop",
                    null
            );
        }
    }
}
