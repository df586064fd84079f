// Stand-in for an R8-merged library lambda (kind-switched; obfuscated name kept). As a Guava Function it
// is OrderedList's sort key; the key function of kind 10 is not in the tree, so the key is the element
// itself, which must be Comparable. DispatchTask uses it as a type only.
package c2;

import com.google.common.base.Function;

public class d_2 implements Function<Object, Object> {
    public final int kind;

    public d_2(int kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(Object input) {
        return input;
    }
}
