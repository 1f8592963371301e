/*
 * Exposes one layout resource id as a public constant for other code.
 */
package com.zenvira.library;

public abstract class LayoutIds {
    public static final int resourceId = R.id.layout;
}
