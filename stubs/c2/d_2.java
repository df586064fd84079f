// Stand-in for an R8-merged library lambda (kind-switched; obfuscated name kept). As a Guava Function it
// is OrderedList's sort key; the key function of kind 10 is not in the tree, so the key is the element
// itself, which must be Comparable. As DispatchTask's schedule callback it keeps each outcome it is
// told: null for a scheduled event, else the error.
package c2;

import com.google.common.base.Function;

import java.util.ArrayList;
import java.util.List;

public class d_2 implements Function<Object, Object> {
    public final int kind;
    public final List<Exception> outcomes = new ArrayList<>();

    public d_2(int kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(Object input) {
        return input;
    }

    public void a(Exception error) {
        outcomes.add(error);
    }
}
