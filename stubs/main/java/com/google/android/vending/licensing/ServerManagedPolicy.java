package com.google.android.vending.licensing;

import android.content.Context;

/**
 * Stand-in for the Play Licensing library's ServerManagedPolicy (not served by any registry):
 * the stand-in server needs no policy, so it keeps nothing.
 */
public class ServerManagedPolicy implements Policy {
    public ServerManagedPolicy(Context context, Obfuscator obfuscator) {
    }
}
