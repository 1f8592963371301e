// Stand-in for the unserved Google Mobile Ads internals: a null check.
package com.google.android.gms.internal.ads;

public final class qy0 {
    public static <T> T b(T obj) {
        if (obj == null) {
            throw new NullPointerException();
        }
        return obj;
    }
}
