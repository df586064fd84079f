/*
 * Forwards each TelephonyCallback call state to
 * AudioSessionController.INSTANCE.onTelephonyCallState, the same handler the legacy listener uses.
 */
package app.upload;

public final class CallStateCallback extends android.telephony.TelephonyCallback implements android.telephony.TelephonyCallback.CallStateListener {
    @Override
    public final void onCallStateChanged(int state) {
        com.cyvelor.AudioSessionController.INSTANCE.onTelephonyCallState(state);
    }
}
