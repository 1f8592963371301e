/*
 * Declares an abstract, package-private FilenameFilter base that implements no accept method
 * itself.
 */
package com.zenvira.library;

import java.io.FilenameFilter;

abstract class SoundFileFilter implements FilenameFilter {
}
