/*
 * Tracks the mouse over an XY chart to highlight the data item under the cursor and show that
 * item's tooltip in a separate label; it can also paint a text box over the chart panel.
 * chartMouseMoved drives the work. It either clears the highlight on every renderer of the plot or
 * sets it on the renderer of the hovered item's dataset. Then updateLabel gets the tooltip through
 * getTooltipText, which uses the panel's recorded entity areas. The plot must be an XYPlot whose
 * renderers are HighlightRenderer instances; otherwise the cast fails and the catch block logs the
 * exception.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.chart.HighlightRenderer;
import com.ixmemex.evlador.gui.DialogUtils;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.ExceptionUtil;
import com.evlador.parser.logger.Log;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.EntityCollection;
import org.jfree.chart.entity.XYItemEntity;
import org.jfree.chart.event.OverlayChangeListener;
import org.jfree.chart.panel.Overlay;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYDataset;

public class ChartHighlightListener implements ChartMouseListener, Overlay {
    private final ChartPanel chartPanel;
    private final JLabel label;
    /**
     * Text drawn by paintOverlay; while it is null, nothing is painted.
     */
    private final String overlayText = null;

    public ChartHighlightListener(ChartPanel chartPanel, JLabel label) {
        this.chartPanel = chartPanel;
        this.label = label;
    }

    /**
     * Clicks are ignored; only mouse movement changes the highlight and the label.
     */
    @Override
    public void chartMouseClicked(ChartMouseEvent chartMouseEvent) {
    }

    /**
     * When the event is not over an XY item, the label keeps its previous text.
     */
    private void updateLabel(ChartMouseEvent event) {
        if (!(event.getEntity() instanceof XYItemEntity)) {
            return; // only continue if there is an XY series
        }

        label.setText(getTooltipText(event.getTrigger()));
    }

    /**
     * Finds the entity under the mouse again from the trigger event by mapping panel pixels back
     * to chart space: subtract the panel insets, then divide by the panel scale. For example,
     * x=210 with a left inset of 10 and scaleX 2 gives chart x 100. Returns null when there is no
     * rendering info, no entity collection or no entity at that point.
     */
    private String getTooltipText(MouseEvent me) {
        final ChartRenderingInfo chartRenderingInfo = chartPanel.getChartRenderingInfo();
        String toolTip = null;
        if (chartRenderingInfo != null) {
            final EntityCollection entities = chartRenderingInfo.getEntityCollection();
            if (entities != null) {
                Insets insets = chartPanel.getInsets();
                final ChartEntity entityForPoint = entities.getEntity((int) ((me.getX() - insets.left) / chartPanel.getScaleX()),
                        (int) ((me.getY() - insets.top) / chartPanel.getScaleY()));
                if (entityForPoint != null) {
                    toolTip = entityForPoint.getToolTipText();
                }
            }
        }
        return toolTip;
    }

    @Override
    public void chartMouseMoved(ChartMouseEvent e) {
        try {
            JFreeChart chart = e.getChart();
            ChartEntity entity = e.getEntity();
            XYPlot plot = (XYPlot) chart.getPlot();
            // Moving off every item resets each renderer with (-1, -1), so no item stays
            // highlighted.
            if (!(entity instanceof XYItemEntity)) {
                for (int i = 0; i < plot.getRendererCount(); i++) {
                    HighlightRenderer renderer = (HighlightRenderer) plot.getRenderer(i);
                    renderer.setHighlightedItem(-1, -1);
                }
                return;
            }
            XYItemEntity xyItem = (XYItemEntity) entity;
            final XYDataset heroDataset = xyItem.getDataset();
            final int seriesNumber = xyItem.getSeriesIndex();
            final int itemNumber = xyItem.getItem();
            // Only the renderer of the hovered item's dataset changes; if that renderer is null,
            // the highlight is skipped but the label is still updated.
            HighlightRenderer renderer = (HighlightRenderer) plot.getRendererForDataset(heroDataset);
            if (renderer != null) {
                renderer.setHighlightedItem(seriesNumber, itemNumber);
            }
            updateLabel(e);
        } catch(Exception ex) {
            // The warning dialog appears only when ExceptionUtil.containsFinite matches the
            // message; the exception is logged in either case.
            if (ExceptionUtil.containsFinite(ex.getMessage())) {
                DialogUtils.showWarningDialog(Launcher.getInstance().getMainFrame(), Messages2.getMessage("chart" +
                        ".infinite" +
                        ".error"), "", Messages2.getMessage("button.ok"));
            }
            Log.error("Chart highlighting infinity error", ex);
        }

    }

    @Override
    public void paintOverlay(Graphics2D g2, ChartPanel chartPanel) {
        if (overlayText == null) {
            return;
        }
        // Draws the text in a yellow box at x 5 with its baseline at y 100. The box starts one
        // font height plus 5 above the baseline and is 10 wider and taller than the text, which
        // leaves a 5 margin on each side.
        FontMetrics fm = g2.getFontMetrics();
        int w = fm.stringWidth(overlayText);
        int x = 5;
        int y = 100;
        g2.setColor(Color.YELLOW);
        g2.fillRect(x, y - fm.getHeight() - 5, w + 10, fm.getHeight() + 10);
        g2.setColor(Color.BLACK);
        g2.drawString(overlayText, x + 5, y);
    }

    /**
     * Listeners are not stored.
     */
    @Override
    public void addChangeListener(OverlayChangeListener overlayChangeListener) {

    }

    @Override
    public void removeChangeListener(OverlayChangeListener overlayChangeListener) {

    }
}
