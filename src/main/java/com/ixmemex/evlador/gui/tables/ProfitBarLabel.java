/*
 * Label that draws a horizontal profit or loss bar behind its centered text, scaled so the label
 * width spans min to max. Positive values fill light green rightward from the zero line, negative
 * values fill light red leftward, and NaN draws only the text.
 */
package com.ixmemex.evlador.gui.tables;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.Rectangle2D;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class ProfitBarLabel extends JLabel {

    private static final Paint profitPaint = new Color(190, 255, 190);
    private static final Paint lossPaint = new Color(255, 224, 224);

    private final double min;
    private final double max;
    private final double value;

    public ProfitBarLabel(double min, double max, double value, String text) {
        this.min = min;
        this.max = max;
        this.value = value;
        setText(text);
        setHorizontalAlignment(SwingConstants.CENTER);
    }

    @Override
    public void paintComponent(Graphics g) {
        if (Double.isNaN(value)) {
            super.paintComponent(g);
        } else {
            Graphics2D g2d = (Graphics2D) g;
            final boolean oldOpaque = isOpaque();

            final int width = getWidth();
            if (oldOpaque) {
                g2d.setPaint(getBackground());
                g2d.fillRect(0, 0, width, getHeight());
            }
            // x position of the zero line within the min..max range
            final double zero = (-min / (max - min)) * width;

            // Example: min -50, max 150 and width 200 put zero at 50; value 100 fills 50 to 150,
            // value -25 fills 25 to 50.
            if (value > 0) {
                g2d.setPaint(profitPaint);
                final double w = value / (max - min) * width;
                g2d.fill(new Rectangle2D.Double(zero, 0, w, getHeight()));

            } else if (value < 0) {
                g2d.setPaint(lossPaint);
                final double w = (-value / (max - min) * width);
                g2d.fill(new Rectangle2D.Double(zero - w, 0, w, getHeight()));
            }

            // Turned non-opaque for the super call so the label does not paint its background over
            // the bar, then restored.
            setOpaque(false);
            super.paintComponent(g);
            setOpaque(oldOpaque);
        }
    }
}
