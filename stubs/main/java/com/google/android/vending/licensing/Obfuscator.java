package com.google.android.vending.licensing;

/**
 * Stand-in for the Play Licensing library's Obfuscator (not served by any registry).
 */
public interface Obfuscator {
}
