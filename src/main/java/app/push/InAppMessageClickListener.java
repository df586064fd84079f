/*
 * Forwards in-app message clicks to the RNOneSignal module. The action goes through o0_2.b, then
 * o0_2.a, and reaches RNOneSignal.b under the clicked event name. A JSONException is only printed.
 */
package app.push;

import W6.o0_2;

import com.onesignal.rnonesignalandroid.RNOneSignal;

import org.json.JSONException;

public final class InAppMessageClickListener implements O8.c_2 {
    public final RNOneSignal module;

    public InAppMessageClickListener(RNOneSignal module) {
        this.module = module;
    }

    @Override // O8.c_2
    public final void onClick(O8.b_2 action) {
        try {
            RNOneSignal.b(this.module, "OneSignal-inAppMessageClicked", o0_2.a(o0_2.b(action)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
