/*
 * Checks whether every character of a string lies in printable ASCII, space through tilde; an
 * empty string counts as printable.
 */
package com.zenvira.library;

public abstract class AsciiUtils {
  public static boolean isPrintableChar(char c) {
    return c >= '\u0020' && c <= '\u007E';
  }

  public static boolean isPrintable(String string) {
    char[] chars = string.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      if (!isPrintableChar(chars[i]))
        return false;
    }
    return true;
  }
}
