/*
 * Paints a numeric cell value as a green bar whose width is that fraction of the cell width, with
 * optional white marks at quarter points and an optional thin centred strip.
 * getTableCellRendererComponent or setBarValue stores the fraction and selection state, and
 * paintComponent reads them afterwards. Selected cells and NaN values are painted as plain labels.
 */
package com.ixmemex.evlador.gui.tables;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.Rectangle2D;

import javax.swing.JTable;

public class BarCellRenderer extends BaseCellRenderer {

   private static final Paint barColor = new Color(0xbe, 0xff, 0xbe);
   /**
    * Renderer instances are reused for every cell, so these fields are overwritten on each
    * configure call and describe only the cell about to be painted.
    */
   private double fraction;
   private boolean highlighted = false;

   private final boolean showMarks;
   private final boolean compact;

   public BarCellRenderer() {
      this(false, false);
   }
   
   public BarCellRenderer(boolean showMarks, boolean compact) {
      this.showMarks = showMarks;
      this.compact = compact;
   }

   public Component getTableCellRendererComponent(JTable target, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      if (value == null) {
         // A null value gives a zero-width bar over a blank base-rendered cell.
         fraction = 0;
         return super.getTableCellRendererComponent(target, value, isSelected, hasFocus, row, column);
      }

      // Values other than null must be Double; the description is empty, so only the bar shows.
      double doubleValue = ((Double) value);
      setBarValue(target, "", doubleValue, isSelected, hasFocus, row, column);
      return this;
   }

   public Component setBarValue(JTable target, String description, double doubleValue, boolean isSelected, boolean hasFocus, int row, int column) {
      // Lets the base class apply selection colour, foreground and border; the text it sets is
      // replaced on the next line.
      super.getTableCellRendererComponent(target, doubleValue, isSelected, hasFocus, row, column);

      setText(description);
      fraction = doubleValue;
      highlighted = isSelected;
      return this;
   }

   public void paintComponent(Graphics graphics) {
      if (highlighted || Double.isNaN(fraction)) {
         super.paintComponent(graphics);
      } else {
         Graphics2D g2d = ((Graphics2D) graphics);
         g2d.setPaint(getBackground());
         g2d.fillRect(0, 0, getWidth(), getHeight());

         g2d.setPaint(barColor);
         // In compact mode a 22-pixel row gives offset 22*3/8 = 8 and height 22*2/8+1 = 6, so the
         // bar is a strip across the middle of the cell.
         int offset = compact ? getHeight()*3/8 : 0;
         int height = compact ? getHeight()*2/8+1 : getHeight();
         g2d.fill(new Rectangle2D.Double(0, offset, getWidth() * fraction, height));
         if (showMarks) {
            g2d.setPaint(Color.WHITE);
            drawMark(g2d, .25);
            drawMark(g2d, .50);
            drawMark(g2d, .75);
         }

         // Turning opacity off stops the label from filling its background over the bar while it
         // draws text; it is then restored to opaque.
         setOpaque(false);
         super.paintComponent(graphics);
         setOpaque(true);
      }
   }

   /**
    * A mark is drawn only once the bar reaches it, e.g. a fraction of 0.6 gets the 0.25 and 0.50
    * marks but not 0.75.
    */
   private void drawMark(Graphics2D g2d, double alpha) {
      if (fraction >= alpha) {
         g2d.fill(new Rectangle2D.Double(getWidth() * alpha, 0, 1, getHeight()));
      }
   }
}
