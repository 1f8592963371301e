// Stand-in for the unserved Google Mobile Ads internals: holds a delegate, a timeout and an executor.
package com.google.android.gms.internal.ads;

import java.util.concurrent.ScheduledExecutorService;

public final class L10 {
    final D00 delegate;
    final long timeout;
    final ScheduledExecutorService executor;

    public L10(D00 delegate, long timeout, ScheduledExecutorService executor) {
        this.delegate = delegate;
        this.timeout = timeout;
        this.executor = executor;
    }
}
