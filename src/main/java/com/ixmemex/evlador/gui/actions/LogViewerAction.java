package com.ixmemex.evlador.gui.actions;

/**
 * The log viewer action under the name the main window's navigation rail uses.
 */
public class LogViewerAction extends OpenLogViewerAction {
}
