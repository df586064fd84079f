// Stand-in for Google datatransport's TransportContext (not served): the backend name.
package d6;

public class j_2 {
    public final String a;

    public j_2(String backendName) {
        this.a = backendName;
    }
}
