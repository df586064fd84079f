// Stand-in for ML Kit's client-type check (not served): the bundled ("thick") client is present when its class
// loads. (open: the bundled barcode scanner is assumed.)
package e8;

public final class a_2 {
    private a_2() {
    }

    public static boolean c() {
        try {
            Class.forName("com.google.mlkit.vision.barcode.bundled.internal.ThickBarcodeScannerCreator");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
