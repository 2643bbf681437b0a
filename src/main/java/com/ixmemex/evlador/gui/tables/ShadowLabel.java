/*
 * Label that paints its text twice to give an embossed look. The first pass is shifted one pixel
 * down and uses a translucent white. The second pass is drawn in place, using the focused colour
 * when the label's window has focus and a dark grey otherwise. getForeground returns the colour by
 * reading the shadowPass flag that paintComponent switches between the passes.
 */
package com.ixmemex.evlador.gui.tables;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Window;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public class ShadowLabel extends JLabel {

    static private final Color shadowColor = new Color(255, 255, 255, 110);
    static private final Color blackColor = new Color(0);
    static private final Color unfocusedColor = new Color(0x3f3f3f);

    /**
     * True during the shadow pass; paintComponent sets it before each pass.
     */
    private boolean shadowPass = true;
    /**
     * Colour of the main pass while the window has focus; setFocusedColor replaces it.
     */
    private Color focusedColor = blackColor;

    public ShadowLabel() {
        super();
    }

    public void setFocusedColor(Color color) {
        focusedColor = color;
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension size = super.getPreferredSize();
        // One extra pixel leaves room for the shadow drawn one pixel lower.
        size.height++;
        return size;
    }

    @Override
    public Color getForeground() {
        Color color;
        Window topWindow = SwingUtilities.getWindowAncestor(this);
        // A label with no window counts as unfocused.
        boolean focused = (topWindow != null && topWindow.isFocused());
        if (shadowPass) {
            color = shadowColor;
        } else if (focused) {
            color = focusedColor;
        } else {
            color = unfocusedColor;
        }
        return color;
    }

    @Override
    protected void paintComponent(Graphics g) {
        // The flag must be set before each base paint, because the base paint asks getForeground
        // for the text colour.
        shadowPass = true;
        g.translate(0, 1);
        super.paintComponent(g);
        g.translate(0, -1);
        shadowPass = false;
        super.paintComponent(g);
    }

}
