/*
 * On each zzb call, builds a result chosen by the runtime flag of.V3. When the flag is true, it
 * wraps an L10 built from F00's object, the of.W3 setting and the executor from the second
 * provider. When it is false, it returns oh0.t(). Either way the result goes through qy0.b before
 * being returned.
 */
package com.google.android.gms.internal.ads;

import com.google.android.gms.ads.internal.client.zzba;

import java.util.concurrent.ScheduledExecutorService;

public final class O00 implements iy0 {
    private final yy0 a;
    private final yy0 b;

    @Override
    public final Object zzb() {
        D00 delegate = F00.a();
        ScheduledExecutorService scheduledExecutor = (ScheduledExecutorService) this.b.zzb();
        oh0 result;
        if (((Boolean) zzba.zzc().a(of.V3)).booleanValue()) {
            // The Integer setting is unboxed, then widened to long for the L10 constructor.
            result = oh0.u(new L10(delegate, (long) ((Integer) zzba.zzc().a(of.W3)).intValue(), scheduledExecutor));
        } else {
            result = oh0.t();
        }
        qy0.b(result);
        return result;
    }

    public O00(yy0 a, yy0 b) {
        this.a = a;
        this.b = b;
    }
}
