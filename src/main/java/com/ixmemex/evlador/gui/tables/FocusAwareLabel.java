/*
 * Label that draws its text twice to give an embossed look: first a translucent white copy one
 * pixel lower, then the real text in place. The painting flag switches what getForeground returns
 * between the two passes. The real text uses the configured focused colour while the window has
 * focus, and dim grey otherwise.
 */
package com.ixmemex.evlador.gui.tables;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Window;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public class FocusAwareLabel extends JLabel {

   private static final Color translucentWhite = new Color(255, 255, 255, 110);
   private static final Color black = new Color(0x000000);
   private static final Color dimGray = new Color(0x3f3f3f);

   private boolean painting = true;

   /**
    * Text colour used only while the label's window is focused; it defaults to black.
    */
   private Color focusedForeground = black;

   public FocusAwareLabel() {
   }

   public void setFocusedForeground(Color focusedForeground) {
      this.focusedForeground = focusedForeground;
   }

   public Dimension getPreferredSize() {
      final Dimension preferredSize = super.getPreferredSize();
      // One extra pixel of height leaves room for the shadow drawn one pixel below the text.
      preferredSize.height++;
      return preferredSize;
   }

   /**
    * The label's text colour always comes from this override, so setForeground has no effect on
    * what is drawn. A label with no window counts as unfocused.
    */
   public Color getForeground() {
      boolean isFocused = false;
      Window window = SwingUtilities.getWindowAncestor(this);
      if (window != null) {
         isFocused = window.isFocused();
      }

      final Color color;
      if (painting) {
         color = translucentWhite;
      } else if (isFocused) {
         color = focusedForeground;
      } else {
         color = dimGray;
      }
      return color;
   }

   protected void paintComponent(Graphics g) {
      // draw a translucent white shadow one pixel lower
      painting = true;
      g.translate(0, 1);
      super.paintComponent(g);

      // draw the foreground at the original position
      g.translate(0, -1);
      // Cleared before the second pass so getForeground returns the real text colour; it stays
      // false until the next paint.
      painting = false;
      super.paintComponent(g);
   }
}
