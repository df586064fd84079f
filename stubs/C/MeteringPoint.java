// Stand-in for CameraX's MeteringPoint (not served): normalized x, y, size and aspect ratio.
package C;

import android.util.Rational;

public class MeteringPoint {
    public float a;
    public float b;
    public float c;
    public Rational d;
}
