// Stand-in for the unserved Google Mobile Ads internals: an optional value, u wraps one and t is the empty one.
package com.google.android.gms.internal.ads;

public final class oh0 {
    private static final oh0 EMPTY = new oh0(null);

    final Object value;

    private oh0(Object value) {
        this.value = value;
    }

    public static oh0 u(Object value) {
        return new oh0(value);
    }

    public static oh0 t() {
        return EMPTY;
    }
}
