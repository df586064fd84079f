// Stand-in for androidx.collection's ArraySet iterator (a run-time-only library here).
package n0;

import java.util.Iterator;

public class a_2 implements Iterator<Object> {
    private final Iterator<Object> elements;

    public a_2(f_2 set) {
        this.elements = set.iterator();
    }

    @Override
    public boolean hasNext() {
        return elements.hasNext();
    }

    @Override
    public Object next() {
        return elements.next();
    }
}
