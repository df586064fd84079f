// Stand-in for Guava's ImmutableList as these list views extend it (Guava's own members are
// package-private, so it cannot be subclassed here): a read-only random-access list whose views are
// reversed lists and sublists, and whose mutators throw.
package util.immutable;

import com.google.common.base.Preconditions;
import java.io.Serializable;
import java.util.AbstractList;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.RandomAccess;

public abstract class ImmutableList extends AbstractList implements RandomAccess, Serializable {
    @Override
    public abstract Object get(int index);

    /** The backing array, when the list is one; null otherwise. */
    public Object[] internalArray() {
        return null;
    }

    public int internalOffset() {
        throw new UnsupportedOperationException();
    }

    public int internalEnd() {
        throw new UnsupportedOperationException();
    }

    /** Copies the elements into dst from index 0; returns how many. */
    public int copyInto(Object[] dst) {
        int size = size();
        for (int i = 0; i < size; i++) {
            dst[i] = get(i);
        }
        return size;
    }

    public ImmutableList reverse() {
        return size() <= 1 ? this : new ReverseList(this);
    }

    @Override
    public ImmutableList subList(int fromIndex, int toIndex) {
        Preconditions.checkPositionIndexes(fromIndex, toIndex, size());
        int length = toIndex - fromIndex;
        if (length == size()) {
            return this;
        }
        return length == 0 ? ArrayImmutableList.EMPTY : new SubList(this, fromIndex, length);
    }

    @Override
    public Iterator iterator() {
        return listIterator(0);
    }

    @Override
    public ListIterator listIterator() {
        return listIterator(0);
    }

    @Override
    public ListIterator listIterator(int index) {
        return new ImmutableListIterator(this, index);
    }
}
