/*
 * Builds icon-only toggle buttons for an action. setIcon is overridden so that every icon
 * assignment also strips the border, focus, margin and content fill. Painting is overridden to
 * draw a flat fill under the icon while pressed (on Windows only) or selected.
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
            @Override
            public void setIcon(Icon icon) {
                // These resets sit inside setIcon, so they run again whenever a new icon is set,
                // whether by the action or by a caller.
                super.setIcon(icon);
                setBorderPainted(false);
                setBorder(BorderFactory.createEmptyBorder(1,3,1,3));
                setFocusable(false);
                setMargin(new Insets(0, 0, 0, 0));
                setContentAreaFilled(false);
            }

            @Override
            protected void paintComponent(Graphics g) {
                // The pressed fill takes priority over the selected fill. On other systems a
                // pressed button gets a fill only if it is also selected.
                if (SystemUtils.IS_OS_WINDOWS && getModel().isPressed()) {
                    g.setColor(new Color(HudColors.BORDER_GRAY));
                    g.fillRect(0, 0, getWidth(), getHeight());
                } else if (getModel().isSelected()) {
                    g.setColor(new Color(HudColors.MID_GRAY));
                    g.fillRect(0, 0, getWidth(), getHeight());
                }
                super.paintComponent(g);
            }
        };
        // The icon is set through the override even when the action has no icon, so the flat
        // styling is in place on the returned button.
        button.setIcon((Icon) action.getValue(Action.SMALL_ICON));
        return button;
    }

}
