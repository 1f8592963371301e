/*
 * Each zzb call passes the shared Fr.a value through qy0.b, then returns a new m00 that wraps it.
 */
package com.google.android.gms.internal.ads;

public final class o00 implements iy0 {
    private final yy0 a;

    @Override
    public final Object zzb() {
        Vj0 agent = Fr.a;
        qy0.b(agent);
        return new m00(agent);
    }

    public o00(yy0 a) {
        this.a = a;
    }
}
