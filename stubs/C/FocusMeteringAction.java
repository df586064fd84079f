// Stand-in for CameraX's FocusMeteringAction and its Builder (not served): metering points and the
// modes they meter (1 AF, 2 AE, 4 AWB).
package C;

import java.util.ArrayList;
import java.util.List;

public class FocusMeteringAction {
    public final List<MeteringPoint> points = new ArrayList<>();
    public final int flags;

    /** Builder(point, flags) */
    public FocusMeteringAction(MeteringPoint point, int flags) {
        points.add(point);
        this.flags = flags;
    }

    /** build() */
    public FocusMeteringAction(FocusMeteringAction builder) {
        points.addAll(builder.points);
        flags = builder.flags;
    }
}
