// Stand-in for a CameraX observer registry (not served).
package codec;

import app.dispatch.Listener;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;

public class SessionRegistry {
    public final Map<Listener, Executor> listeners = new LinkedHashMap<>();
}
