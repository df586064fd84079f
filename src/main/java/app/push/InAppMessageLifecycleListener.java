/*
 * Relays the four in-app message lifecycle callbacks (will display, did display, will dismiss, did
 * dismiss) to the RNOneSignal module. Each callback builds a map with a single "message" entry,
 * taken from o0_2.c applied to the event's message. It passes that map through o0_2.a and hands
 * the result to RNOneSignal.b with an event name matching the callback. A JSONException is printed
 * and not rethrown, so the callback always returns normally.
 */
package app.push;

import O8.e_2;
import O8.f_2;
import O8.g_2;
import O8.h_2;
import O8.i_2;

import W6.o0_2;

import com.onesignal.rnonesignalandroid.RNOneSignal;

import java.util.HashMap;

import org.json.JSONException;

public final class InAppMessageLifecycleListener implements g_2 {
    public final RNOneSignal module;

    public InAppMessageLifecycleListener(RNOneSignal module) {
        this.module = module;
    }

    @Override // O8.g_2
    public final void onDidDismiss(e_2 event) {
        try {
            // A fresh map is built on each call, so no state is shared between callbacks or
            // between events.
            HashMap map = new HashMap();
            map.put("message", o0_2.c(event.getMessage()));
            RNOneSignal.b(this.module, "OneSignal-inAppMessageDidDismiss", o0_2.a(map));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override // O8.g_2
    public final void onDidDisplay(f_2 event) {
        try {
            HashMap map = new HashMap();
            map.put("message", o0_2.c(event.getMessage()));
            RNOneSignal.b(this.module, "OneSignal-inAppMessageDidDisplay", o0_2.a(map));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override // O8.g_2
    public final void onWillDismiss(h_2 event) {
        try {
            HashMap map = new HashMap();
            map.put("message", o0_2.c(event.getMessage()));
            RNOneSignal.b(this.module, "OneSignal-inAppMessageWillDismiss", o0_2.a(map));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override // O8.g_2
    public final void onWillDisplay(i_2 event) {
        try {
            HashMap map = new HashMap();
            map.put("message", o0_2.c(event.getMessage()));
            RNOneSignal.b(this.module, "OneSignal-inAppMessageWillDisplay", o0_2.a(map));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
