/*
 * Declares an empty abstract class with no members or behavior.
 */
package com.zenvira.library;

public abstract class NoOpHelper {
}
