// Stand-in for the unserved Google Mobile Ads internals.
package com.google.android.gms.internal.ads;

import java.security.GeneralSecurityException;

public abstract class Ro0 {
    protected Ro0(Class cls, Class cls2, Object extra) {
    }

    public abstract ip0 a(Ok0 input) throws GeneralSecurityException;
}
