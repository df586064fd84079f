// Stand-in for the receiver of a bolts task outcome (inside React Native, not served): keeps the outcome.
package emitters;

public class Emitter {
    public boolean cancelled;
    public Exception error;
    public Object result;

    public void onCancelled() {
        cancelled = true;
    }

    public void onError(Exception e) {
        error = e;
    }

    public void onResult(Object value) {
        result = value;
    }
}
