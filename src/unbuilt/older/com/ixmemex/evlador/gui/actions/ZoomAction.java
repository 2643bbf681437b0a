/*
 * Toggles the main frame between fully maximized and normal size.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.translations.Messages2;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

public class ZoomAction extends AbstractAction {

    public ZoomAction() {
        super(Messages2.getMessage("menu.window.zoom"));
    }

    public void actionPerformed(ActionEvent event) {
        JFrame mainFrame = Launcher.getInstance().getMainFrame();
        // Only the exact MAXIMIZED_BOTH state counts as zoomed. Any other state, including
        // maximized in one direction only, goes to MAXIMIZED_BOTH, and a fully maximized frame
        // returns to NORMAL.
        mainFrame.setExtendedState(mainFrame.getExtendedState() == JFrame.MAXIMIZED_BOTH ? JFrame.NORMAL : JFrame.MAXIMIZED_BOTH);
    }
}
