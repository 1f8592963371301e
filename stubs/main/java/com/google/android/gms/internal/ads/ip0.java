// Stand-in for the unserved Google Mobile Ads internals.
package com.google.android.gms.internal.ads;

public interface ip0 {
}
