// Stand-in for CameraX's CameraEffect target names (not served), under the name the code uses.
package executors;

import java.util.ArrayList;
import java.util.List;

public final class OperationNames {
    private OperationNames() {
    }

    public static String nameOf(int targets) {
        List<String> names = new ArrayList<>();
        if ((targets & 4) != 0) names.add("IMAGE_CAPTURE");
        if ((targets & 1) != 0) names.add("PREVIEW");
        if ((targets & 2) != 0) names.add("VIDEO_CAPTURE");
        return String.join("|", names);
    }
}
