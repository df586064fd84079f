// Stand-in for Media3's ListenerSet.ListenerHolder (a private of the served library).
package listeners;

import androidx.media3.common.FlagSet;

public class Dispatcher {
    /** Released. */
    public boolean cancelled;
    /** The flags of the current iteration. */
    public final FlagSet.Builder handler = new FlagSet.Builder();
    /** needsIterationFinishedEvent. */
    public boolean notified;
    /** The listener. */
    public final Object value;

    public Dispatcher(Object listener) {
        this.value = listener;
    }
}
