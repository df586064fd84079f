// Stand-in for Guava's UnmodifiableIterator as these list views extend it: an iterator whose remove
// throws.
package util.immutable;

import java.util.Iterator;

public abstract class ImmutableIteratorBase implements Iterator {
    protected ImmutableIteratorBase(int unused) {
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }
}
