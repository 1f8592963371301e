// Stand-in for the unserved Google Mobile Ads internals: a factory, which is also a provider.
package com.google.android.gms.internal.ads;

public interface iy0 extends yy0 {
}
