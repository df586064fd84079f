// Stand-in for React Native's default host exception handler (kept under the project's name): an
// exception of the JS instance is rethrown, unchecked.
package app.errors;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ExceptionHandler implements Function1<Exception, Unit> {
    public final int kind;

    public ExceptionHandler(int kind) {
        this.kind = kind;
    }

    @Override
    public Unit invoke(Exception e) {
        if (e instanceof RuntimeException) {
            throw (RuntimeException) e;
        }
        throw new RuntimeException(e);
    }
}
