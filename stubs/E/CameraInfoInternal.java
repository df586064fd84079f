// Stand-in for CameraX's CameraInfoInternal (not served).
package E;

import C.CameraInfo;

public interface CameraInfoInternal extends CameraInfo {
    /** getImplementation */
    CameraInfoInternal b();
}
