/*
 * Toolbar action that swaps the glass pane of the owner's current frame for the given panel and
 * back again. It remembers the pane it replaced, so a second click restores it. The shown flag
 * belongs to the action, not to a frame.
 */
package com.ixmemex.evlador.hud.popup;

import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.Icons;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JPanel;

class GlassPaneToggleAction extends AbstractAction {
    private final JPanel panel;
    private boolean glassPaneShown;
    private Component originalGlassPane;
    private final HudPopupFrameController owner;

    public GlassPaneToggleAction(JPanel panel, HudPopupFrameController popupOwner) {
        this.panel = panel;
        owner = popupOwner;
        glassPaneShown = false;
        originalGlassPane = null;
        putValue(Action.SHORT_DESCRIPTION, Translations.get("hud.popup.changetextsize"));
        putValue(Action.SMALL_ICON, Icons.createIcon("text_resize_white.png"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        setGlassPaneVisible(!glassPaneShown);
    }

    private void setGlassPaneVisible(boolean value) {
        final JFrame frame = owner.getCurrentFrame();
        glassPaneShown = value;
        if (glassPaneShown) {
            // The current pane is saved before it is replaced so the hide branch can put it back.
            // Each show overwrites the saved pane.
            originalGlassPane = frame.getGlassPane();
            frame.setGlassPane(panel);
            panel.setVisible(true);
        } else {
            // This restores the pane saved by the last show onto whichever frame is current now.
            // That is correct only if the frame has not changed since the show.
            frame.setGlassPane(originalGlassPane);
            panel.setVisible(false);
        }
    }
}
