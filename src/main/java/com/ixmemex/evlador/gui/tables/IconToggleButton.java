/*
 * A toggle button drawn only as a centred star icon. Its mouse listener sets a pressed flag so
 * that painting can show the state the button will take once released.
 */
package com.ixmemex.evlador.gui.tables;

import com.ixmemex.evlador.util.Images;

import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JToggleButton;

public class IconToggleButton extends JToggleButton {

    private boolean pressed = false;

    public IconToggleButton() {
        super(Images.STAR_UNSELECTED_ICON);
        // track the mouse press so the icon already shows the toggled state while the button is held down
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                pressed = true;
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                pressed = false;
            }
        });
    }

    @Override
    protected void paintComponent(Graphics g) {
        if (isOpaque()) {
            g.setColor(getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
        }
        // While pressed, the icon shows the opposite of the selection. Unselected and idle gives
        // the unselected star, and unselected and pressed gives the selected star. A selected
        // button shows the reverse in both cases.
        Icon icon = (isSelected() == pressed) ? Images.STAR_UNSELECTED_ICON : Images.STAR_SELECTED_ICON;
        icon.paintIcon(this, g, (getWidth() - icon.getIconWidth()) / 2 + 1, (getHeight() - icon.getIconHeight()) / 2 + 1);
    }
}
