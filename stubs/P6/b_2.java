// Stand-in for Play services' parcel helpers (not served).
package P6;

public final class b_2 {
    /** The flag written before a present typed object. */
    public static int a = 1;

    private b_2() {
    }
}
