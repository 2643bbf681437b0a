/*
 * Keeps the main window given at construction and, on every reopen event, makes it visible first,
 * since toFront has no effect on a hidden window.
 */
package com.ixmemex.evlador.handlers;

import java.awt.Window;
import java.awt.desktop.AppReopenedEvent;
import java.awt.desktop.AppReopenedListener;

/**
 * Clicking the Dock icon brings the main window back.
 */
public class AppEventHandler implements AppReopenedListener {
    private final Window mainWindow;

    public AppEventHandler(Window mainWindow) {
        this.mainWindow = mainWindow;
    }

    @Override
    public void appReopened(AppReopenedEvent e) {
        mainWindow.setVisible(true);
        mainWindow.toFront();
    }
}
