package com.ixmemex.evlador.gui;

import javax.swing.AbstractAction;

/**
 * The problem banner above the pages, under the name the main window uses.
 */
public class TitleController extends TroubleshooterPanel {

    /** Opens the diagnostics, which say how to fix the current problem. */
    public static final AbstractAction PROBLEM_TITLE = howToFixAction;
}
