/*
 * Toggles a font-size panel over the popup. It swaps the panel in as the current frame's glass
 * pane and puts the previous glass pane back when toggled off.
 */
package com.ixmemex.evlador.hud.popup;

import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.Images;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JPanel;

class FontSizeAction extends AbstractAction {

    private final JPanel fontPanel;
    /**
     * Flips on each action and decides which way the next toggle goes, so it must stay in step
     * with the toggle button's selected state.
     */
    private boolean fontPanelShown;
    /**
     * This is restored on hide. The frame is read from the controller at each toggle, so the
     * current frame must not change while the panel is shown; PinPopupAction closes the panel
     * before switching for this reason.
     */
    private Component savedGlassPane;
    private final HudPopupFrameController controller;

    public FontSizeAction(JPanel fontPanel, HudPopupFrameController controller) {
        this.fontPanel = fontPanel;
        this.controller = controller;
        fontPanelShown = false;
        savedGlassPane = null;
        putValue(SHORT_DESCRIPTION, Messages2.getMessage("hud.popup.changetextsize"));
        putValue(SMALL_ICON, Images.loadIcon("text_resize_white.png"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        setFontPanelShown(!fontPanelShown);
    }

    private void setFontPanelShown(boolean visible) {
        JFrame frame = controller.getCurrentFrame();
        this.fontPanelShown = visible;
        if (visible) {
            savedGlassPane = frame.getGlassPane();
            frame.setGlassPane(fontPanel);
            fontPanel.setVisible(true);
        } else {
            frame.setGlassPane(savedGlassPane);
            fontPanel.setVisible(false);
        }
    }


}
