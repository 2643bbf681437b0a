/*
 * Holds one static switch, useNativeFileDialog: it is true on macOS whatever NativeChooser
 * reports, and elsewhere only when NativeChooser.isAvailable() is true.
 */
package com.ixmemex.evlador.web;

import org.apache.commons.lang3.SystemUtils;

/** Settings of the web interface that other screens follow. */
public final class WebSettings {

    private WebSettings() {
    }

    /**
     * Whether files and folders are chosen with the native dialog: on macOS, and wherever the
     * Electron shell's chooser can be had.
     */
    public static boolean useNativeFileDialog() {
        return SystemUtils.IS_OS_MAC || NativeChooser.isAvailable();
    }
}
