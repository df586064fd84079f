/*
 * Keeps an immutable list sorted by one shared Ordering, the natural order of the key each item is
 * mapped to. EMPTY is a shared instance holding no items.
 */
package app.model;

import androidx.media3.common.util.Util;
import c2.d_2;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Ordering;

import java.util.List;

public final class OrderedList {
    public static final Ordering sorter;
    public static final OrderedList EMPTY;
    public final ImmutableList items;

    static {
        Ordering ordering = Ordering.natural();
        d_2 keyFunction = new d_2(10);
        sorter = ordering.onResultOf(keyFunction);
        EMPTY = new OrderedList(ImmutableList.of());
        Util.intToStringMaxRadix(0);
        Util.intToStringMaxRadix(1);
    }

    public OrderedList(List list) {
        // sortedCopyOf builds a new sorted list and leaves the argument unchanged; a null element
        // makes Guava throw.
        this.items = ImmutableList.sortedCopyOf(sorter, list);
    }
}
