package app.model;

import c2.d_2;
import g1.z_2;
import h7.F_2;
import h7.H_2;
import h7.X_2;
import h7.Z_2;
import h7.p_2;

import java.util.List;

/**
 * Each instance's items are derived from the given list through the shared sorter, so their order
 * follows that sorter.
 */
public final class OrderedList {
    public static final p_2 sorter;
    public static final OrderedList EMPTY;
    public final Z_2 items;

    static {
        X_2 ordering = X_2.b;
        d_2 keyFunction = new d_2(10);
        sorter = new p_2(keyFunction, ordering);
        F_2 listDefault = H_2.b;
        EMPTY = new OrderedList(Z_2.e);
        z_2.I(0);
        z_2.I(1);
    }

    public OrderedList(List list) {
        this.items = H_2.s(sorter, list);
    }
}
