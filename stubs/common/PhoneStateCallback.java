// Stand-in for Media3's NetworkTypeObserver display-info callback (a private of the served library): tells
// 5G NSA (10) from 4G (5).
package common;

import android.telephony.TelephonyCallback;
import android.telephony.TelephonyDisplayInfo;

public class PhoneStateCallback extends TelephonyCallback implements TelephonyCallback.DisplayInfoListener {
    private final NetworkMonitor monitor;

    public PhoneStateCallback(NetworkMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onDisplayInfoChanged(TelephonyDisplayInfo info) {
        int type = info.getOverrideNetworkType();
        boolean nsa = type == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_LTE_ADVANCED_PRO
                || type == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA
                || type == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_ADVANCED;
        monitor.updateNetworkType(nsa ? 10 : 5);
    }
}
