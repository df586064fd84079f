// Stand-in for CameraX's Observable.fetchData (not served), under the name the code uses.
package futures;

import com.google.common.util.concurrent.ListenableFuture;

public interface FlowSource {
    ListenableFuture asFlow();
}
