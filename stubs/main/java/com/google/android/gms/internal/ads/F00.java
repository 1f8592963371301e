// Stand-in for the unserved Google Mobile Ads internals.
package com.google.android.gms.internal.ads;

public final class F00 {
    public static D00 a() {
        return new D00();
    }
}
