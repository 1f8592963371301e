// Stand-in for the unserved Google Mobile Ads internals: flags with their default values.
package com.google.android.gms.internal.ads;

public final class of {
    public static final Flag V3 = new Flag(Boolean.TRUE);
    public static final Flag W3 = new Flag(Integer.valueOf(1000));

    public static final class Flag {
        public final Object defaultValue;

        Flag(Object defaultValue) {
            this.defaultValue = defaultValue;
        }
    }
}
