// OpenIAP's logger under the obfuscated name TypedDelegate calls: hands on to BillingLogger.
package app.billing;

public final class i0 {
    private i0() {
    }

    public static void f(String message, String tag) {
        BillingLogger.log(message, tag);
    }
}
