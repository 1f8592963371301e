// Stand-in for the unserved Google Mobile Ads internals.
package com.google.android.gms.internal.ads;

public final class Fr {
    public static final Vj0 a = new Vj0();
}
