// Stand-in for the unserved Google Mobile Ads internals.
package com.google.android.gms.internal.ads;

import java.security.GeneralSecurityException;

public interface Po0 {
    ip0 a(Ok0 input) throws GeneralSecurityException;
}
