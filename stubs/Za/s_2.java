// Stand-in for OkHttp's Headers value (its constructor is private in okhttp 4.12.0): the name/value pairs.
package Za;

public final class s_2 {
    public final String[] namesAndValues;

    public s_2(String[] namesAndValues) {
        this.namesAndValues = namesAndValues;
    }
}
