/*
 * Mouse listener that sets its HoverPanel's hovered flag as the pointer enters or leaves, then
 * repaints so the highlight appears or clears.
 */
package com.ixmemex.evlador.hud;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class HoverListener extends MouseAdapter {

    final HoverPanel panel;

    HoverListener(HoverPanel panel) {
        this.panel = panel;
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        panel.hovered = true;
        panel.repaint();
    }

    @Override
    public void mouseExited(MouseEvent e) {
        panel.hovered = false;
        panel.repaint();
    }
}
