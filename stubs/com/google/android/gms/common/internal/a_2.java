// Stand-in for Play services' BaseGmsClient (the Play services process is not rebuilt): a client bound to a
// service proxy, which it is given.
package com.google.android.gms.common.internal;

public abstract class a_2 {
    private final Object service;

    protected a_2(Object service) {
        this.service = service;
    }

    /** The bound service proxy (getService). */
    public Object u() {
        return service;
    }
}
