package callbacks;

import app.upload.ScreenShareManager;
import app.upload.ScreenShareStatus;

/** The screen-share callbacks posted on ScreenShareManager's main handler; the kind selects one. */
public final class CallbackRunnable implements Runnable {
    public final int kind;

    public CallbackRunnable(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 4: {
                // Enter-room timeout: the stored result code is reported as the failure.
                Long enterRoomError = ScreenShareManager.enterRoomError;
                if (enterRoomError != null) {
                    ScreenShareManager.failEnterRoom(enterRoomError, null);
                }
                return;
            }
            case 6:
                ScreenShareManager.stop();
                return;
            case 7:
                if (ScreenShareManager.state != ScreenShareStatus.IDLE && !ScreenShareManager.stopped) {
                    ScreenShareManager.stopSession("stopped", "system_stop", null);
                }
                return;
            default:
                throw new IllegalStateException("unknown kind " + kind);
        }
    }
}
