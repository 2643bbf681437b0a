/*
 * Runs ExitAction.quit and only then calls performQuit, which lets the system go on with the quit,
 * so the application's own exit steps come first.
 */
package com.ixmemex.evlador.handlers;

import com.ixmemex.evlador.gui.actions.ExitAction;

import java.awt.desktop.QuitEvent;
import java.awt.desktop.QuitResponse;

/**
 * The application menu's Quit item on macOS: shuts down as the File menu's Exit does.
 */
public class QuitHandler implements java.awt.desktop.QuitHandler {

    @Override
    public void handleQuitRequestWith(QuitEvent e, QuitResponse response) {
        ExitAction.quit();
        response.performQuit();
    }
}
