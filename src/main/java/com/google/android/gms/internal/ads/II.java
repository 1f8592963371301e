/*
 * Declares a fluent interface: four setters return the same type for chaining, and zzh yields a
 * JI.
 */
package com.google.android.gms.internal.ads;

public interface II extends SC {
    II b(EI eventHandler);

    II d(Lz requestConfig);

    II g(iG signalSource);

    II p(WC watcher);

    JI zzh();
}
