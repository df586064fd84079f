/*
 * Process-wide AtomicReference slot, initially null, shared through a static field.
 */
package app.state;

import java.util.concurrent.atomic.AtomicReference;

public abstract class SharedRefHolder {
    public static final AtomicReference pending = new AtomicReference();
}
