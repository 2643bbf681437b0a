/*
 * Builds flat toolbar toggle buttons from an action. Only the icon shows, with a gray fill behind
 * it while selected, or while pressed on Windows.
 */
package com.ixmemex.evlador.hud.popup;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JToggleButton;

import org.apache.commons.lang3.SystemUtils;

public class ToggleButtonFactory {

    public static JToggleButton createToggleButton(Action action) {
        JToggleButton button = new JToggleButton(action) {

            // The styling is in setIcon, so it runs again whenever the icon is set.
            @Override
            public void setIcon(Icon defaultIcon) {
                super.setIcon(defaultIcon);
                setBorderPainted(false);
                setBorder(BorderFactory.createEmptyBorder(1, 3, 1, 3));
                setFocusable(false);
                setMargin(new Insets(0, 0, 0, 0));
                setContentAreaFilled(false);

            }

            @Override
            protected void paintComponent(Graphics g) {
                // On Windows the darker pressed fill wins over the selected fill. Elsewhere a
                // selected button always shows the lighter fill, and a press alone draws nothing
                // extra.
                if (SystemUtils.IS_OS_WINDOWS && model.isPressed()) {
                    g.setColor(new Color(0x505050));
                    g.fillRect(0, 0, getWidth(), getHeight());
                } else if (model.isSelected()) {
                    g.setColor(new Color(0x717171));
                    g.fillRect(0, 0, getWidth(), getHeight());
                }
                super.paintComponent(g);
            }
        };
        // Calling setIcon explicitly runs the styling even when the action has no small icon.
        button.setIcon((Icon) action.getValue(Action.SMALL_ICON));
        return button;
    }

}
