// Stand-in for CameraX's DeviceQuirks (not served): the quirks loaded for this device, none by default.
package c0;

import java.util.ArrayList;
import java.util.List;

public class a_2 {
    public static final a_2 a = new a_2();
    public final List<Object> quirks = new ArrayList<>();

    public <T> T n(Class<T> type) {
        for (Object quirk : quirks) {
            if (type.isInstance(quirk)) {
                return type.cast(quirk);
            }
        }
        return null;
    }
}
