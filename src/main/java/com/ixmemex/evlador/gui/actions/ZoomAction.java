/*
 * Window-menu action that toggles the main frame between maximised and normal size.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.translations.Translations;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

public class ZoomAction extends AbstractAction {
    public ZoomAction() {
        super(Translations.translate("menu.window.zoom"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        final JFrame mainFrame = Launcher.getInstance().getMainFrame();
        // Only an exact MAXIMIZED_BOTH state counts as zoomed, so a frame maximised in one
        // direction only is switched to fully maximised.
        final int newState = mainFrame.getExtendedState() == Frame.MAXIMIZED_BOTH ? Frame.NORMAL : Frame.MAXIMIZED_BOTH;
        mainFrame.setExtendedState(newState);
    }
}
