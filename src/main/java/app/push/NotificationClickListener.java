/*
 * Forwards notification clicks to the RNOneSignal module. The click event goes through o0_2.g,
 * then o0_2.a, and reaches RNOneSignal.b under the clicked event name. A JSONException is printed,
 * not rethrown.
 */
package app.push;

import W6.o0_2;

import com.onesignal.rnonesignalandroid.RNOneSignal;

import i9.g_2;
import i9.h_2;

import org.json.JSONException;

public final class NotificationClickListener implements h_2 {
    public final RNOneSignal module;

    public NotificationClickListener(RNOneSignal module) {
        this.module = module;
    }

    @Override // i9.h_2
    public final void onClick(g_2 notificationClickEvent) {
        try {
            RNOneSignal.b(this.module, "OneSignal-notificationClicked", o0_2.a(o0_2.g(notificationClickEvent)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
