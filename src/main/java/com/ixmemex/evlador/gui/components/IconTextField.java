package com.ixmemex.evlador.gui.components;

import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JTextField;
import javax.swing.border.Border;

/**
 * Text field that paints an icon at its left edge, inside the border it was given.
 */
public class IconTextField extends JTextField {

    private static final int ICON_GAP = 2;

    private Border border;
    private Icon icon;

    public IconTextField() {
    }

    public IconTextField(Icon icon) {
        setIcon(icon);
    }

    @Override
    public void setBorder(Border border) {
        // The caller's border is kept apart from the padded one, so paintComponent can place the
        // icon by its insets.
        this.border = border;
        if (this.icon == null) {
            super.setBorder(border);
        } else {
            // leave room on the left for the icon
            super.setBorder(BorderFactory.createCompoundBorder(border, BorderFactory.createEmptyBorder(0, icon.getIconWidth() + ICON_GAP, 0, 0)));
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (icon != null) {
            // Uses the caller's border, not the padded one, so the icon sits just inside it; a
            // field without a border paints the icon at its top-left corner.
            final Insets insets = border != null ? border.getBorderInsets(this) : new Insets(0, 0, 0, 0);
            icon.paintIcon(this, g, insets.left, insets.top);
        }
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
        updateBorder();
    }

    private void updateBorder() {
        // Reapplies the stored border so the padding follows the current icon.
        setBorder(border);
    }
}
