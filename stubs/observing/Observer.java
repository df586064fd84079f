// Stand-in for CameraX's Observable (not served), under the name the code uses: adds and removes listeners.
package observing;

import java.util.concurrent.Executor;

public interface Observer {
    void addListener(Executor executor, app.dispatch.Listener listener);

    void removeListener(app.dispatch.Listener listener);
}
