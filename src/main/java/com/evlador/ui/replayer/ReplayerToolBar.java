/*
 * ToolBarPanel implements this, returning itself from getComponent and moving the window on drags
 * once attached.
 */
package com.evlador.ui.replayer;

import java.awt.Window;

import javax.swing.JComponent;

/**
 * The tool bar along the top of the hand replayer window.
 */
public interface ReplayerToolBar {

    /** Joins the bar to its window, so that dragging the bar moves the window. */
    void attach(Window window);

    JComponent getComponent();
}
