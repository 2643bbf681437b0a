/*
 * Label that draws a horizontal bar behind its text, filling the given fraction of its width; for
 * example, 0.42 fills 42% of the width. The bar colour depends on the theme, which is read once
 * when the class loads. Optional marks are drawn at 25%, 50% and 75%, and a compact mode draws a
 * thin centred band instead of the full height. The label's own text is painted on top of the bar.
 */
package com.ixmemex.evlador.gui.tables;

import com.ixmemex.evlador.ThemeManager;
import com.ixmemex.evlador.util.AppConstants;
import com.ixmemex.evlador.util.NumberFormats;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.Rectangle2D;

import javax.swing.JLabel;

public class PercentBarLabel extends JLabel {

    /**
     * Read once at class initialisation, so a later theme switch is not seen by this class.
     */
    static private final boolean darkTheme = ThemeManager.getInstance().isNightViewMode();
    static private final Paint greenBar = new Color(190, 255, 190);
    static private final Paint blueBar = new Color(30, 100, 200);

    private final double percentage;
    private final boolean showMarks;
    private final boolean compact;

    /**
     * Uses no marks and full height. When clearer is true, the fraction is shown as an integer
     * percent: 0.42 is formatted as 42. Otherwise the raw fraction is shown with two decimals.
     */
    public PercentBarLabel(double percentage, boolean clearer) {
        this(false, false, percentage);
        if (clearer) {
            setText(NumberFormats.getIntegerPercentFormat(true).format(percentage * 100));
        } else {
            setText(NumberFormats.getTwoDecimalNumberFormat().format(percentage));
        }
        setHorizontalAlignment(CENTER);
    }

    public PercentBarLabel(boolean showMarks, boolean compact, double percentage) {
        this.showMarks = showMarks;
        this.compact = compact;
        this.percentage = percentage;
    }

    @Override
    public void paintComponent(Graphics g) {
        // NaN paints only the label, with no bar.
        if (Double.isNaN(percentage)) {
            super.paintComponent(g);
            return;
        }

        Graphics2D g2 = (Graphics2D) g;
        boolean oldOpaque = isOpaque();
        // The background is filled here because the label is made transparent below, so the base
        // painting cannot cover the bar.
        if (oldOpaque) {
            g2.setPaint(getBackground());
            g2.fillRect(0, 0, getWidth(), getHeight());
        }

        g2.setPaint(darkTheme ? blueBar : greenBar);
        // Compact example: a height of 16 gives yStart 6 and a band height of 5 (16*2/8 + 1).
        int yStart = (compact ? getHeight() * 3 / 8 : 0);
        int height = (compact ? getHeight() * 2 / 8 + 1 : getHeight());
        g2.fill(new Rectangle2D.Double(0.0, yStart, getWidth() * percentage, height));

        if (showMarks) {
            g2.setPaint(darkTheme ? AppConstants.headerForeground : Color.WHITE);
            drawMark(g2, 0.25);
            drawMark(g2, 0.50);
            drawMark(g2, 0.75);
        }

        // Transparent during the base paint so the text lands on top of the bar; the earlier
        // opacity is then restored.
        setOpaque(false);
        super.paintComponent(g);
        setOpaque(oldOpaque);
    }

    private void drawMark(Graphics2D g2, double n) {
        // A mark is drawn only where the bar has reached it, so 0.6 draws the 25% and 50% marks.
        if (percentage >= n) {
            g2.fill(new Rectangle2D.Double(getWidth() * n, 0.0, 1.0, getHeight()));
        }
    }
}
