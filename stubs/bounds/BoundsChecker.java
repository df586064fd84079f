// Stand-in for RecyclerView's ViewBoundsCheck.BoundFlags (not served in this form), under the name the
// code uses. mode holds a 3-bit group per comparison (bit 0 greater, bit 1 equal, bit 2 less):
// bits 0-2 childStart vs parentStart, 4-6 childStart vs parentEnd, 8-10 childEnd vs parentStart,
// 12-14 childEnd vs parentEnd.
package bounds;

public class BoundsChecker {
    public int parentStart;
    public int parentEnd;
    public int childStart;
    public int childEnd;
    public int mode;

    /** True when, for every group with a bit set, the bit of the actual relation is set. */
    public boolean check() {
        return passes(0, childStart, parentStart) && passes(4, childStart, parentEnd)
                && passes(8, childEnd, parentStart) && passes(12, childEnd, parentEnd);
    }

    private boolean passes(int shift, int value, int bound) {
        int group = (mode >> shift) & 7;
        int relation = value > bound ? 1 : value == bound ? 2 : 4;
        return group == 0 || (group & relation) != 0;
    }
}
