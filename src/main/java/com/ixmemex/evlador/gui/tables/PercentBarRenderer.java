/*
 * Table cell renderer that draws a fraction as a bar behind the cell, filling that fraction of the
 * cell's width. getTableCellRendererComponent, or a direct call to configure, stores the fraction
 * and selection state in fields, and paintComponent reads them when the table paints the cell.
 * Selected cells and NaN values are painted as plain labels without a bar. Theme colour, marks and
 * compact band work as in PercentBarLabel.
 */
package com.ixmemex.evlador.gui.tables;

import com.ixmemex.evlador.ThemeManager;
import com.ixmemex.evlador.util.AppConstants;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.Rectangle2D;

import javax.swing.JTable;

public class PercentBarRenderer extends BaseCellRenderer {

    static private final boolean darkTheme = ThemeManager.getInstance().isNightViewMode();
    static private final Paint greenBar = new Color(190, 255, 190);
    static private final Paint blueBar = new Color(30, 100, 200);

    /**
     * Per-cell state stored by the last configure call and read by the next paintComponent.
     */
    private double percentage;
    private boolean isSelected = false;
    private final boolean showMarks;
    private final boolean compact;

    public PercentBarRenderer() {
        this(false, false);
    }

    public PercentBarRenderer(boolean showMarks, boolean compact) {
        this.showMarks = showMarks;
        this.compact = compact;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // A null value goes straight to the base renderer, and the fraction is reset to 0.
        if (value == null) {
            percentage = 0;
            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        } else {
            // This local variable hides the field, and the value must be a Double; configure
            // stores it in the field.
            double percentage = (Double) value;
            return configure(table, "", percentage, isSelected, hasFocus, row, column);
        }
    }

    /**
     * The base renderer receives the number, and then the text is replaced by strich, so only
     * strich shows over the bar; the table path passes "".
     */
    public Component configure(JTable table, String strich, double percentage, boolean isSelected, boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, percentage, isSelected, hasFocus, row, column);
        setText(strich);
        this.percentage = percentage;
        this.isSelected = isSelected;
        return this;
    }

    @Override
    public void paintComponent(Graphics g) {
        // Selected cells skip the bar entirely.
        if (isSelected || Double.isNaN(percentage)) {
            super.paintComponent(g);
            return;
        }

        Graphics2D g2 = (Graphics2D) g;
        // The background is always filled, because the component is set opaque again after every
        // paint.
        g2.setPaint(getBackground());
        g2.fillRect(0, 0, getWidth(), getHeight());

        g2.setPaint(darkTheme ? blueBar : greenBar);
        int yStart = (compact ? getHeight() * 3 / 8 : 0);
        int height = (compact ? getHeight() * 2 / 8 + 1 : getHeight());
        g2.fill(new Rectangle2D.Double(0.0, yStart, getWidth() * percentage, height));

        if (showMarks) {
            g2.setPaint(darkTheme ? AppConstants.headerForeground : Color.WHITE);
            drawMark(g2, 0.25);
            drawMark(g2, 0.50);
            drawMark(g2, 0.75);
        }

        // Transparent during the base paint so the bar stays visible; opacity is then forced back
        // to true whatever it was before.
        setOpaque(false);
        super.paintComponent(g);
        setOpaque(true);
    }

    private void drawMark(Graphics2D g2, double n) {
        if (percentage >= n) {
            g2.fill(new Rectangle2D.Double(getWidth() * n, 0.0, 1.0, getHeight()));
        }
    }
}
