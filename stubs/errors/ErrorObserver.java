// Stand-in for the failure half of a future callback (not served), under the name the code uses.
package errors;

public interface ErrorObserver {
    void onError(Throwable throwable);
}
