/*
 * Loads the windowgetter native library during class initialisation and declares one native call
 * returning WindowInfo records.
 */
package com.ixmemex.evlador.windowgetter;

public class WindowGetter {

  static {
    LibraryLoader.loadLibrary("windowgetter");
  }

  public static native WindowInfo[] findOnscreenWindows();

}
