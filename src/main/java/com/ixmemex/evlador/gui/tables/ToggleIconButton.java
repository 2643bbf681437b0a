/*
 * A toggle button that paints only a centered star. It picks the icon from its selected state and
 * from whether the mouse is held down on it.
 */
package com.ixmemex.evlador.gui.tables;

import com.ixmemex.evlador.util.Icons;

import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JToggleButton;

public class ToggleIconButton extends JToggleButton {

    /**
     * True between a mouse press and its release.
     */
    private boolean pressed = false;

    public ToggleIconButton() {
        super(Icons.starUnselectedIcon);
        this.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent event) {
                pressed = true;
            }

            @Override
            public void mouseReleased(MouseEvent event) {
                pressed = false;
            }
        });
    }

    @Override
    protected void paintComponent(Graphics graphics) {
        if (isOpaque()) {
            graphics.setColor(getBackground());
            graphics.fillRect(0, 0, getWidth(), getHeight());
        }
        // While the mouse is down the icon previews the state after the click. For example,
        // unselected and pressed gives false != true, so the selected star shows.
        final Icon icon = isSelected() == pressed ? Icons.starUnselectedIcon : Icons.starSelectedIcon;
        final int x = (getWidth() - icon.getIconWidth()) / 2;
        final int y = (getHeight() - icon.getIconHeight()) / 2;
        // Drawn one pixel right of and below center.
        icon.paintIcon(this, graphics, x + 1, y + 1);
    }
}
