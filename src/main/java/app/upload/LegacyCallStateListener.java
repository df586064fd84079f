/*
 * PhoneStateListener that forwards the call state to AudioSessionController and ignores the phone
 * number argument.
 */
package app.upload;

public final class LegacyCallStateListener extends android.telephony.PhoneStateListener {
    @Override
    public final void onCallStateChanged(int state, String phoneNumber) {
        com.cyvelor.AudioSessionController.INSTANCE.onTelephonyCallState(state);
    }
}
