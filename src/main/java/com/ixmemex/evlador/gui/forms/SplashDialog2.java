/*
 * Subclass of SplashDialog whose only member is a constructor that passes the parent frame on.
 */
package com.ixmemex.evlador.gui.forms;

import javax.swing.JFrame;

/**
 * The splash of the web-screen (V9) start: the same window as SplashDialog, which the native
 * chooser may take over once it shows.
 */
public class SplashDialog2 extends SplashDialog {

    public SplashDialog2(JFrame parent) {
        super(parent);
    }
}
