// Stand-in for datatransport's Dagger Factory (not served): a provider of one value.
package f6;

public interface b_2 {
    Object get();
}
