// Stand-in for the unserved Google Mobile Ads internals: holds the Vj0 it is built around.
package com.google.android.gms.internal.ads;

public final class m00 {
    final Vj0 agent;

    public m00(Vj0 agent) {
        this.agent = agent;
    }
}
