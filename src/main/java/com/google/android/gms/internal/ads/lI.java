/*
 * Declares a fluent interface whose three setters return it for chaining; zzh yields an mI.
 */
package com.google.android.gms.internal.ads;

public interface lI extends SC {
    lI j(iG signalSource);

    lI f(WC watcher);

    lI o(SX options);

    mI zzh();
}
