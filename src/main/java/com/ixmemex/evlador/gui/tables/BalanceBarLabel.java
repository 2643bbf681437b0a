/*
 * Draws a horizontal bar behind a centred label, scaled so the range from minimum to maximum spans
 * the component's width. Positive values grow rightward from the zero point and negative values
 * grow leftward, each in its own fill colour. A NaN value skips the bar and paints only the label.
 */
package com.ixmemex.evlador.gui.tables;

import com.ixmemex.evlador.ThemeManager;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.Rectangle2D;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class BalanceBarLabel extends JLabel {

    /**
     * Read once at class load, so every instance picks its palette from the theme that was active
     * then.
     */
    private static final boolean darkMode = ThemeManager.getInstance().isNightViewMode();
    private static final Paint positiveFillLight = new Color(190, 255, 190);
    private static final Paint negativeFillLight = new Color(255, 224, 224);
    private static final Paint positiveFill = new Color(0, 255, 5);
    private static final Paint negativeFill = new Color(255, 100, 0);
    private final double minimum;
    private final double maximum;
    private final double value;

    public BalanceBarLabel(double minimum, double maximum, double value, String text) {
        this.minimum = minimum;
        this.maximum = maximum;
        this.value = value;
        setText(text);
        setHorizontalAlignment(SwingConstants.CENTER);
    }

    @Override
    public void paintComponent(Graphics g) {
        // NaN cannot be placed on the scale, so only the text is painted.
        if (Double.isNaN(value)) {
            super.paintComponent(g);
            return;
        }

        Graphics2D g2 = (Graphics2D) g;
        boolean isOpaque = isOpaque();
        int width = getWidth();
        if (isOpaque) {
            g2.setPaint(getBackground());
            g2.fillRect(0, 0, width, getHeight());
        }

        // The zero point's x position. For example, with minimum -50, maximum 150 and width 200,
        // zeroAt is 50 / 200 * 200 = 50.
        double zeroAt = ((-minimum) / (maximum-minimum)) * width;
        
        if (value > 0) {
            g2.setPaint(darkMode ? positiveFill : positiveFillLight);
            // Continuing the example, value 30 gives a bar 30 / 200 * 200 = 30 pixels wide,
            // covering x 50 to 80.
            double barWidth = (value / (maximum-minimum)) * width;
            Rectangle2D.Double rect = new Rectangle2D.Double(zeroAt, 0, barWidth, getHeight());
            g2.fill(rect);
        } else if (value < 0) {
            g2.setPaint(darkMode ? negativeFill : negativeFillLight);
            double barWidth = (-value / (maximum-minimum)) * width;
            // The bar ends at the zero point, so value -20 in the example covers x 30 to 50.
            Rectangle2D.Double rect = new Rectangle2D.Double(zeroAt - barWidth, 0, barWidth, getHeight());
            g2.fill(rect);
        }

        // Turning opacity off makes the label's own painting skip its background fill, which would
        // otherwise cover the bar. The caller's setting is restored afterwards.
        setOpaque(false);
        super.paintComponent(g);
        setOpaque(isOpaque);
    }

}
