// Stand-in for OpenIAP's acknowledge listener (a merged lambda, kind 25): resumes the waiting coroutine
// with whether the store acknowledged the purchase.
package app.callbacks;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;
import kotlinx.coroutines.CancellableContinuation;

public final class Emitter implements AcknowledgePurchaseResponseListener {
    public final int kind;
    private final CancellableContinuation<Object> cont;

    @SuppressWarnings("unchecked")
    public Emitter(int kind, CancellableContinuation<?> cont) {
        this.kind = kind;
        this.cont = (CancellableContinuation<Object>) cont;
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult result) {
        if (cont.isActive()) {
            cont.resumeWith(result.getResponseCode() == 0);
        }
    }
}
