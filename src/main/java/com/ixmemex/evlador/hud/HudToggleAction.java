/*
 * Shows or hides the HUD's player panels from one icon button: each activation flips the local
 * flag, swaps the icon (pause while panels show, play while hidden) and passes the new flag to the
 * HudController singleton.
 */
package com.ixmemex.evlador.hud;

import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.Images;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

public class HudToggleAction extends AbstractAction {

    private final Icon onIcon = Images.PAUSE_ICON;
    private final Icon offIcon = Images.PLAY_ICON;
    private boolean showPlayerPanels = true;

    public HudToggleAction() {
        // A null name leaves the button with only its icon and the tooltip set below.
        super(null);
        putValue(SHORT_DESCRIPTION, Messages2.getMessage("hud.turnhudonoff"));
        updateIcon();
    }

    public void actionPerformed(ActionEvent e) {
        // The flag starts true, so the first activation hides the panels.
        showPlayerPanels = !showPlayerPanels;
        updateIcon();
        HudController.getInstance().setShowPlayerPanels(showPlayerPanels);
    }

    private void updateIcon() {
        putValue(SMALL_ICON, showPlayerPanels ? onIcon : offIcon);
    }
}
