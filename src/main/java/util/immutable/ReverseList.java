/*
 * Reversed view of another ImmutableList that maps index i to size-1-i in the original without
 * copying, and undoes itself by returning the original from reverse().
 */
package util.immutable;

import com.google.common.base.Preconditions;

public final class ReverseList extends ImmutableList {
    public final transient ImmutableList original;

    public ReverseList(ImmutableList list) {
        this.original = list;
    }

    @Override // java.util.List, java.util.Collection
    public final boolean contains(Object object) {
        return this.original.contains(object);
    }

    @Override // util.immutable.ImmutableList, java.util.List
    public final Object get(int index) {
        // For an original of size 5, index 0 reads original[4] and index 4 reads original[0].
        Preconditions.checkElementIndex(index, this.original.size());
        return this.original.get((this.original.size() - 1) - index);
    }

    @Override // util.immutable.ImmutableList
    public final ImmutableList reverse() {
        return this.original;
    }

    /**
     * The first match in the reversed view is the last match in the original; for size 5 with the
     * last match at 3, this gives 1.
     */
    @Override // util.immutable.ImmutableList, java.util.List
    public final int indexOf(Object o) {
        int lastIndex = this.original.lastIndexOf(o);
        if (lastIndex >= 0) {
            return (this.original.size() - 1) - lastIndex;
        }
        return -1;
    }

    @Override // util.immutable.ImmutableList, java.util.List
    public final int lastIndexOf(Object o) {
        int index = this.original.indexOf(o);
        if (index >= 0) {
            return (this.original.size() - 1) - index;
        }
        return -1;
    }

    @Override // java.util.Collection
    public final int size() {
        return this.original.size();
    }

    @Override // util.immutable.ImmutableList, java.util.List
    public final ImmutableList subList(int fromIndex, int toIndex) {
        Preconditions.checkPositionIndexes(fromIndex, toIndex, this.original.size());
        // Range [from,to) of this view is [size-to, size-from) of the original, reversed; for size
        // 5, subList(1,3) takes original subList(2,4) and reverses it.
        return this.original.subList(this.original.size() - toIndex, this.original.size() - fromIndex).reverse();
    }
}
