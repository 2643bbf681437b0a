/*
 * Shows a fixed fraction as a standalone label with a green bar behind its text, drawn the same
 * way as BarCellRenderer but with the value set once at construction. The two-argument constructor
 * also sets the text, either as a percentage (0.42 becomes 42) or with two decimals, centred.
 */
package com.ixmemex.evlador.gui.tables;

import com.ixmemex.evlador.util.NumberFormats;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.Rectangle2D;

import javax.swing.JLabel;

public class BarLabel extends JLabel {

   private static final Paint barColor = new Color(0xbe, 0xff, 0xbe);
   private final double fraction;
   private final boolean showMarks;
   private final boolean compact;

   public BarLabel(double fraction, boolean percentage) {
      this(false, false, fraction);
      if (percentage) {
         // The fraction is scaled by 100 before formatting, so 0.42 is passed to the percent
         // format as 42.
         setText(NumberFormats.optionalPercentFormat(true).format(fraction*100));
      } else {
         setText(NumberFormats.twoDecimalFormat().format(fraction));
      }
      setHorizontalAlignment(CENTER);
   }

   public BarLabel(boolean showMarks, boolean compact, double fraction) {
      this.showMarks = showMarks;
      this.compact = compact;
      this.fraction = fraction;
   }

   public void paintComponent(Graphics graphics) {
      if (Double.isNaN(fraction)) {
         super.paintComponent(graphics);
      } else {
         Graphics2D g2d = ((Graphics2D) graphics);
         // The background is filled only when the label is opaque, and the original opacity is
         // restored after the text is painted rather than forced back on.
         boolean opaque = isOpaque();
         if (opaque) {
            g2d.setPaint(getBackground());
            g2d.fillRect(0, 0, getWidth(), getHeight());
         }

         g2d.setPaint(barColor);
         int offset = compact ? getHeight()*3/8 : 0;
         int height = compact ? getHeight()*2/8+1 : getHeight();
         g2d.fill(new Rectangle2D.Double(0, offset, getWidth() * fraction, height));
         if (showMarks) {
            g2d.setPaint(Color.WHITE);
            drawMark(g2d, .25);
            drawMark(g2d, .50);
            drawMark(g2d, .75);
         }

         setOpaque(false);
         super.paintComponent(graphics);
         setOpaque(opaque);
      }
   }

   private void drawMark(Graphics2D g2d, double alpha) {
      if (fraction >= alpha) {
         g2d.fill(new Rectangle2D.Double(getWidth() * alpha, 0, 1, getHeight()));
      }
   }
}
