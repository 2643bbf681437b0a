/*
 * Builds a small square label whose opaque background shows a given color, for use as a color
 * swatch.
 */
package com.ixmemex.evlador.gui;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JLabel;

public class ColorSwatchFactory {
  public static JLabel createColorSwatch(Color color) {
    JLabel label = new JLabel("  ");
    label.setOpaque(true);
    label.setBackground(color);
    label.setPreferredSize(new Dimension(20, 20));
    return label;
  }
}
