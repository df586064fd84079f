// Stand-in for CameraX's Quirks (not served), under the name the code uses: the quirks a device has.
package quirks;

import java.util.ArrayList;
import java.util.List;

public class QuirkSet {
    private final List<Object> quirks;

    public QuirkSet(List<Object> quirks) {
        this.quirks = new ArrayList<>(quirks);
    }

    /** The held quirks that are instances of type. */
    public List getAll(Class type) {
        List<Object> found = new ArrayList<>();
        for (Object quirk : quirks) {
            if (type.isInstance(quirk)) found.add(quirk);
        }
        return found;
    }
}
