/*
 * Paints a flat button by filling its whole area with one colour chosen from the model's state,
 * then lets the standard painting draw the text and icon on top. Disabled takes priority over
 * pressed, and pressed over rollover. Any state whose colour was never set falls back to the
 * background colour.
 */
package com.ixmemex.evlador.gui.forms;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.ButtonModel;
import javax.swing.JButton;

/**
 * A flat button filled with its background colour, or with the rollover, pressed or disabled
 * colour while it is in that state.
 */
public class ColorButton extends JButton {

    private Color rolloverColor;
    private Color pressedColor;
    private Color disabledColor;

    public ColorButton() {
        // With the content area, focus ring and border turned off, only the fill from
        // paintComponent shows. Rollover must be enabled, or the model never reports isRollover.
        setContentAreaFilled(false);
        setFocusPainted(false);
        setBorderPainted(false);
        setRolloverEnabled(true);
    }

    public void setRolloverColor(Color color) {
        rolloverColor = color;
    }

    public void setPressedColor(Color color) {
        pressedColor = color;
    }

    public void setDisabledColor(Color color) {
        disabledColor = color;
    }

    @Override
    protected void paintComponent(Graphics g) {
        ButtonModel model = getModel();
        Color fill = getBackground();
        if (!model.isEnabled() && disabledColor != null) {
            fill = disabledColor;
        } else if (model.isPressed() && pressedColor != null) {
            fill = pressedColor;
        } else if (model.isRollover() && rolloverColor != null) {
            fill = rolloverColor;
        }
        // The fill is drawn before super.paintComponent so the text and icon end up on top of it.
        g.setColor(fill);
        g.fillRect(0, 0, getWidth(), getHeight());
        super.paintComponent(g);
    }
}
