// Stand-in for CameraX's CameraManagerCompatBaseImpl parameters (not served), under the name the code
// uses: the camera handler and the availability wrappers by callback.
package cameracompat;

import android.os.Handler;
import java.util.HashMap;
import java.util.Map;

public class CameraRegistry {
    public final Handler handler;
    public final Map wrappers = new HashMap();

    public CameraRegistry(Handler handler) {
        this.handler = handler;
    }
}
