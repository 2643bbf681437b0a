/*
 * Answers the desktop About event by building a new AboutDialog each time and showing its license
 * dialog over the window given at construction.
 */
package com.ixmemex.evlador.handlers;

import com.ixmemex.evlador.gui.AboutDialog;

import java.awt.Window;
import java.awt.desktop.AboutEvent;

/**
 * The application menu's About item on macOS: shows the same dialog as the Help menu's.
 */
public class AboutHandler implements java.awt.desktop.AboutHandler {
    private final Window mainWindow;

    public AboutHandler(Window mainWindow) {
        this.mainWindow = mainWindow;
    }

    @Override
    public void handleAbout(AboutEvent e) {
        new AboutDialog().showLicenseDialog(mainWindow);
    }
}
