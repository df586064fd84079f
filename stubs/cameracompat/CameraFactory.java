// Stand-in for CameraX's CameraManagerCompat (not served), under the name the code uses: a camera-manager
// wrapper over the base implementation.
package cameracompat;

import android.content.Context;
import android.os.Handler;
import app.media.UploadTask;

public class CameraFactory {
    public final UploadTask manager;

    private CameraFactory(UploadTask manager) {
        this.manager = manager;
    }

    public static CameraFactory create(Context context, Handler handler) {
        return new CameraFactory(new UploadTask(context, new CameraRegistry(handler)));
    }
}
