package com.google.android.vending.licensing;

/**
 * Stand-in for the Play Licensing library's AESObfuscator (not served by any registry): the
 * stand-in policy stores nothing, so there is nothing to obfuscate.
 */
public class AESObfuscator implements Obfuscator {
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
