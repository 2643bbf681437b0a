/*
 * Loads kernel32 with the default Win32 options, which map the declared functions to their
 * wide-character (W) variants and Win32 type conventions.
 */
package com.ixmemex.evlador.jna.win;

import com.sun.jna.Native;
import com.sun.jna.win32.W32APIOptions;

/**
 * The kernel32 functions the process listing uses, as jna-platform declares them.
 */
public interface Kernel32 extends com.sun.jna.platform.win32.Kernel32 {

    Kernel32 INSTANCE = Native.load("kernel32", Kernel32.class, W32APIOptions.DEFAULT_OPTIONS);
}
