/*
 * Read-only bidirectional ListIterator over an ImmutableList: cursor sits between elements, next
 * reads at the cursor and then advances, previous steps back and then reads, and add and set throw
 * UnsupportedOperationException.
 */
package util.immutable;

import com.google.common.base.Preconditions;

import java.util.ListIterator;
import java.util.NoSuchElementException;

public final class ImmutableListIterator extends ImmutableIteratorBase implements ListIterator {
    public int cursor;
    public final int size;
    public final ImmutableList list;

    /**
     * Size is read once here; start may equal size, so for a list of 3, start 3 gives hasNext
     * false and hasPrevious true.
     */
    public ImmutableListIterator(ImmutableList list, int start) {
        super(0);
        this.size = list.size();
        Preconditions.checkPositionIndex(start, this.size, "index");
        this.cursor = start;
        this.list = list;
    }

    /**
     * Shared read path for next and previous, going through the list's own indexed get.
     */
    public final Object elementAt(int index) {
        return this.list.get(index);
    }

    @Override // java.util.ListIterator
    public final void add(Object e) {
        throw new UnsupportedOperationException();
    }

    @Override // java.util.ListIterator
    public final boolean hasNext() {
        return this.cursor < this.size;
    }

    @Override // java.util.ListIterator
    public final boolean hasPrevious() {
        return this.cursor > 0;
    }

    @Override // java.util.ListIterator, java.util.Iterator
    public final Object next() {
        if (hasNext()) {
            return elementAt(this.cursor++);
        }
        throw new NoSuchElementException();
    }

    @Override // java.util.ListIterator
    public final int nextIndex() {
        return this.cursor;
    }

    @Override // java.util.ListIterator
    public final Object previous() {
        if (hasPrevious()) {
            return elementAt(--this.cursor);
        }
        throw new NoSuchElementException();
    }

    @Override // java.util.ListIterator
    public final int previousIndex() {
        // Gives -1 when the cursor is at 0, as ListIterator specifies.
        return this.cursor - 1;
    }

    @Override // java.util.ListIterator
    public final void set(Object e) {
        throw new UnsupportedOperationException();
    }
}
