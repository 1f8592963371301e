// Stand-in for the unserved Google Mobile Ads internals: a provider that returns its value.
package com.google.android.gms.internal.ads;

public interface yy0 {
    Object zzb();
}
