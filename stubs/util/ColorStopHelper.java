// Stand-in for React Native's gradient color-stop processing (not served), under the name the code uses:
// fills in missing stop positions.
package util;

import gradient.FocusResult;
import java.util.ArrayList;

public final class ColorStopHelper {
    private ColorStopHelper() {
    }

    /**
     * A missing first position becomes 0 and a missing last one 1, missing ones between known ones are
     * spaced evenly, and each is raised to at least the one before. Positions are fractions, so
     * lineLength is not needed for them.
     */
    public static ArrayList<FocusResult> spreadStops(ArrayList<FocusResult> stops, float lineLength) {
        int n = stops.size();
        Float[] pos = new Float[n];
        for (int i = 0; i < n; i++) pos[i] = stops.get(i).position;
        if (n > 0 && pos[0] == null) pos[0] = 0f;
        if (n > 1 && pos[n - 1] == null) pos[n - 1] = 1f;
        int known = 0;
        for (int i = 1; i < n; i++) {
            if (pos[i] == null) continue;
            for (int j = known + 1; j < i; j++) pos[j] = pos[known] + (pos[i] - pos[known]) * (j - known) / (i - known);
            known = i;
        }
        ArrayList<FocusResult> out = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            if (i > 0 && pos[i] < pos[i - 1]) pos[i] = pos[i - 1];
            out.add(new FocusResult(stops.get(i).color, pos[i]));
        }
        return out;
    }
}
