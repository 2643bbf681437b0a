/*
 * Answers the desktop Preferences event by calling PreferencesAction.showPreferences, without
 * reading the event.
 */
package com.ixmemex.evlador.handlers;

import com.ixmemex.evlador.gui.actions.PreferencesAction;

import java.awt.desktop.PreferencesEvent;

/**
 * The application menu's Preferences item on macOS.
 */
public class PreferencesHandler implements java.awt.desktop.PreferencesHandler {

    @Override
    public void handlePreferences(PreferencesEvent e) {
        PreferencesAction.showPreferences();
    }
}
