package com.google.android.vending.licensing;

/**
 * Stand-in for the Play Licensing library's Policy (not served by any registry): the answer codes.
 */
public interface Policy {
    int NOT_LICENSED = 561;
}
