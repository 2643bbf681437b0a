/*
 * Gives the Preferences action static entry points that each open one section of the preferences.
 * Two names lead to the SharkScope section and one to the HUD layouts section.
 */
package com.ixmemex.evlador.gui.actions;

/**
 * The Preferences action under the name the main window and the web pages use, with shortcuts to
 * the SharkScope connection and the HUD configuration sections.
 */
public class ConnectActions extends PreferencesAction {

    /**
     * Same target as connect, under a second name.
     */
    public static void showSharkScopeSettings() {
        showSharkscope();
    }

    /** Opens the SharkScope section, where the user connects an account. */
    public static void connect() {
        showSharkscope();
    }

    /** Opens the HUD layouts section, where an imported HUD configuration is shown. */
    public static void showConfigurationPage() {
        showLayouts();
    }
}
