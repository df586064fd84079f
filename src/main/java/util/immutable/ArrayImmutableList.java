/*
 * Array-backed immutable list whose elements are the first size slots of an array, exposing that
 * array with start 0 and end size so that views can read it directly.
 */
package util.immutable;

import com.google.common.base.Preconditions;

import java.util.Objects;

public final class ArrayImmutableList extends ImmutableList {
    public static final ArrayImmutableList EMPTY = new ArrayImmutableList(0, new Object[0]);
    public final transient Object[] elements;
    public final transient int size;

    /**
     * Keeps the given array as is; size may be less than the array length, and slots at or past
     * size are never read.
     */
    public ArrayImmutableList(int size, Object[] elements) {
        this.elements = elements;
        this.size = size;
    }

    @Override
    public final int internalEnd() {
        return this.size;
    }

    @Override
    public final Object[] internalArray() {
        return this.elements;
    }

    @Override // util.immutable.ImmutableList
    public final int internalOffset() {
        return 0;
    }

    @Override
    public final int copyInto(Object[] destination) {
        Object[] array = this.elements;
        int count = this.size;
        // Copies only the first size elements to the start of destination and returns that count;
        // destination needs at least size slots or arraycopy throws.
        System.arraycopy(array, 0, destination, 0, count);
        return count;
    }

    @Override // util.immutable.ImmutableList, java.util.List
    public final Object get(int index) {
        Preconditions.checkElementIndex(index, this.size);
        // The index is checked against size, not the array length, and a null slot throws
        // NullPointerException instead of being returned.
        return Objects.requireNonNull(this.elements[index]);
    }

    @Override // java.util.Collection
    public final int size() {
        return this.size;
    }
}
