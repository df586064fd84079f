// Stand-in for a Kotlin Pair of two points (not served in this form), under the name the code uses.
package pairs;

public class Segment {
    public final float[] start;
    public final float[] end;

    public Segment(float[] start, float[] end) {
        this.start = start;
        this.end = end;
    }
}
