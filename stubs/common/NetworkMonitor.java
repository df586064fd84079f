// Stand-in for Media3's NetworkTypeObserver (its state is private to the served library): the executor it
// works on and the last network type.
package common;

import java.util.concurrent.Executor;

public class NetworkMonitor {
    public final Object executor;
    public int networkType;

    public NetworkMonitor(Executor executor) {
        this.executor = executor;
    }

    public void updateNetworkType(int type) {
        networkType = type;
    }
}
