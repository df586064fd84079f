/*
 * Runs OpenIapModule operations as suspend steps under runBlocking and checks their answers.
 * ConfigApplyCoroutine picks the operation by mode. With the plain BillingClient, modes 0 to 5, 7
 * and 8 give false or an empty list, and a client that acknowledges with response code 0 turns
 * mode 0 into true. Mode 6 applies a BillingConfig, which sets the module's billing mode and
 * programs.
 */
package app.billing;

import static org.junit.Assert.*;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import java.util.List;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private final OpenIapModule m = new OpenIapModule(new BillingClient());

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static Object run(Function2 step, Object arg) throws InterruptedException {
        // The suspend step is invoked with the argument and runBlocking's continuation, and the
        // thread blocks until it completes.
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) -> step.invoke(arg, cont));
    }

    private Object apply(int mode, Object arg) throws InterruptedException {
        // Each call builds a new step over the shared module m, so a mode 6 change carries over to
        // later calls in the same test.
        return run(new ConfigApplyCoroutine(m, mode), arg);
    }

    @Test
    public void operationsGiveTheUnpaidAnswers() throws Exception {
        assertEquals(false, apply(0, "tok"));
        assertEquals(false, apply(1, "tok"));
        assertEquals(List.of(), apply(2, new ProductQueryParams()));
        assertEquals(List.of(), apply(3, List.of("inapp", "subs")));
        assertEquals(List.of(), apply(4, new RequestOptions()));
        assertEquals(false, apply(5, List.of("p")));
        assertEquals(List.of(), ((ProductList) apply(7, new PurchaseHistoryInput())).getItems());
        assertEquals(List.of(), apply(8, new FlowRequest()));
        // A module with no client fails with NotConnectedError instead of answering false.
        assertThrows(NotConnectedError.class, () -> run(new ConfigApplyCoroutine(new OpenIapModule(null), 0), "tok"));
        // BillingFlowCoroutine kind 1 needs a non-null query value; null raises
        // MissingArgumentError.
        assertThrows(MissingArgumentError.class, () -> run(new BillingFlowCoroutine(1), new FlowQuery(null)));
        assertEquals(List.of(), ((FlowQueryResponse) run(new BillingFlowCoroutine(1), new FlowQuery("x"))).getResult().getItems());
        assertEquals(List.of(), run(new BillingFlowCoroutine(0), new FlowRequest()));
        m.setBillingClient(new BillingClient() { // a store that owns the purchase (tests only)
            public void acknowledgePurchase(AcknowledgePurchaseParams p, AcknowledgePurchaseResponseListener l) {
                l.onAcknowledgePurchaseResponse(BillingResult.newBuilder().setResponseCode(0).build());
            }
        });
        assertEquals(true, apply(0, "tok"));
    }

    @Test
    public void configSetsProgramAndModeAlternativeModeLast() throws Exception {
        // EXTERNAL_OFFER alone gives ALTERNATIVE_ONLY; adding USER_CHOICE as the alternative mode
        // then switches the mode to USER_CHOICE.
        assertEquals(true, apply(6, new BillingConfig(BillingProgram.EXTERNAL_OFFER, null)));
        assertEquals(BillingMode.ALTERNATIVE_ONLY, m.getBillingMode());
        assertTrue(m.getBillingPrograms().contains(BillingProgram.EXTERNAL_OFFER));
        apply(6, new BillingConfig(BillingProgram.EXTERNAL_OFFER, AlternativeMode.USER_CHOICE));
        assertEquals(BillingMode.USER_CHOICE, m.getBillingMode());
    }
}
