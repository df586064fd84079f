/*
 * Window of length elements into a source list starting at offset, shifting every index by offset
 * and deriving bounds in the shared array from the source's own offset.
 */
package util.immutable;

import com.google.common.base.Preconditions;

public final class SubList extends ImmutableList {
    public final transient int length;
    public final transient int offset;
    public final ImmutableList source;

    public SubList(ImmutableList source, int offset, int length) {
        this.source = source;
        this.offset = offset;
        this.length = length;
    }

    @Override
    public final int internalEnd() {
        // End is exclusive: source offset 2, offset 3 and length 4 give the array range 5 to 9.
        return this.source.internalOffset() + this.offset + this.length;
    }

    @Override
    public final Object[] internalArray() {
        return this.source.internalArray();
    }

    @Override // util.immutable.ImmutableList
    public final int internalOffset() {
        return this.source.internalOffset() + this.offset;
    }

    @Override // util.immutable.ImmutableList, java.util.List
    public final Object get(int i) {
        Preconditions.checkElementIndex(i, this.length);
        return this.source.get(i + this.offset);
    }

    @Override // java.util.Collection
    public final int size() {
        return this.length;
    }

    @Override // util.immutable.ImmutableList, java.util.List
    public final ImmutableList subList(int fromIndex, int toIndex) {
        Preconditions.checkPositionIndexes(fromIndex, toIndex, this.length);
        // Bounds are checked against this window, then the source is asked for shifted bounds
        // instead of this view being wrapped; with offset 3, subList(1,2) requests source 4 to 5.
        return this.source.subList(fromIndex + this.offset, toIndex + this.offset);
    }
}
