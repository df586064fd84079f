// Stand-in for the success half of a future callback (not served), under the name the code uses.
package results;

public interface ResultHandler {
    void handleResult(Object result);
}
