package com.ixmemex.evlador.gui;

/**
 * The hand loading status line under the name the main window uses.
 */
public class HandLoadingPanel extends HandLoadingMonitorPanel {
}
