// Stand-in for the OneSignal SDK (not served; the push service is not rebuilt), obfuscated name kept:
// the result of a suspended SDK call handed to Java: its data on success, else its error.
package n8;

public final class c_2 {
    private final boolean success;
    private final Object data;
    private final Throwable throwable;

    public c_2(boolean success, Object data, Throwable throwable) {
        this.success = success;
        this.data = data;
        this.throwable = throwable;
    }

    public boolean isSuccess() {
        return success;
    }

    public Object getData() {
        return data;
    }

    public Throwable getThrowable() {
        return throwable;
    }
}
