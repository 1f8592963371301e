/*
 * Adapts a Po0 to the Ro0 base type: a() forwards each input straight to the wrapped Po0 and lets
 * its exceptions pass through.
 */
package com.google.android.gms.internal.ads;

import java.security.GeneralSecurityException;

final class Oo0 extends Ro0 {
    final Po0 c;

    Oo0(Class cls, Class cls2, Po0 delegate) {
        super(cls, cls2, null);
        this.c = delegate;
    }

    @Override
    public final ip0 a(Ok0 input) throws GeneralSecurityException {
        return this.c.a(input);
    }
}
