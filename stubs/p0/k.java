// Stand-in for androidx.concurrent's CallbackToFutureAdapter future (concurrent-futures is not served);
// completed only through its p0.h_2 completer.
package p0;

import com.google.common.util.concurrent.AbstractFuture;

public class k extends AbstractFuture<Object> {
    /** What the resolver returned, shown by toString(). */
    public Object tag;

    @Override
    protected boolean set(Object value) {
        return super.set(value);
    }

    @Override
    protected boolean setException(Throwable t) {
        return super.setException(t);
    }

    @Override
    protected String pendingToString() {
        return "tag=[" + tag + "]";
    }
}
