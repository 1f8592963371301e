package com.zenvira.library;

public abstract class ButtonText {
    /**
     * Button and dialog string ids from this package's R class.
     */
    public static final int ok = R.string.ok;
    public static final int permissionTitle = R.string.permissionTitle;
    public static final int negativeButton = R.string.negativeButton;
    public static final int positiveButton = R.string.positiveButton;
}
