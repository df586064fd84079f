// Stand-in for CameraX's ExposureState (not served): the camera's compensation range and step.
package C;

import android.util.Range;
import android.util.Rational;

public class ExposureState {
    private final Range<Integer> range;
    private final Rational step;

    public ExposureState(Range<Integer> range, Rational step) {
        this.range = range;
        this.step = step;
    }

    /** isExposureCompensationSupported */
    public boolean b() {
        return range.getLower() != 0 || range.getUpper() != 0;
    }

    /** getExposureCompensationRange */
    public Range<Integer> d() {
        return range;
    }

    /** getExposureCompensationStep */
    public Rational e() {
        return step;
    }
}
