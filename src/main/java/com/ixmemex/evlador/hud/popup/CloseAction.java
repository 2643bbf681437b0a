/*
 * Action with only a localized tooltip and no name or icon; invoking it tells the given popup
 * controller to hide its popup through setPopupVisible(false).
 */
package com.ixmemex.evlador.hud.popup;

import com.ixmemex.evlador.translations.Messages2;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class CloseAction extends AbstractAction {
    private final HudPopupFrameController panel;

    public CloseAction(HudPopupFrameController panel) {
        this.panel = panel;
        putValue(SHORT_DESCRIPTION, Messages2.getMessage("button.close"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        panel.setPopupVisible(false);
    }
}
