// Stand-in for the unserved Google Mobile Ads internals: the flag reader, which returns each flag's default value.
package com.google.android.gms.ads.internal.client;

import com.google.android.gms.internal.ads.of;

public final class zzba {
    private static final zzba INSTANCE = new zzba();

    public static zzba zzc() {
        return INSTANCE;
    }

    public Object a(of.Flag flag) {
        return flag.defaultValue;
    }
}
