/*
 * Highlights the XY data item under the mouse pointer in a JFreeChart chart and copies that item's
 * tooltip text into a separate label. On each mouse move, chartMouseMoved either clears the
 * highlight on every renderer of the plot or marks the hovered series and item on the renderer of
 * its dataset, and then updateLabel looks up the tooltip of the entity at the pointer. Every
 * renderer in the plot is cast to HighlightRenderer, so another renderer type raises a
 * ClassCastException, which the catch block logs. Any error during hover is logged, and a dialog
 * is also shown when the message passes ExceptionUtil.containsFinite.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.chart.HighlightRenderer;
import com.ixmemex.evlador.gui.MessageDialogs;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;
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

public class ChartTooltipOverlay implements ChartMouseListener, Overlay {

    private final ChartPanel chartPanel;
    private final JLabel label;
    private final String overlayText = null;

    public ChartTooltipOverlay(final ChartPanel chartPanel, final JLabel label) {
        this.chartPanel = chartPanel;
        this.label = label;
    }

    @Override
    public void chartMouseClicked(final ChartMouseEvent event) {
        // Do nothing
    }

    private void updateLabel(final ChartMouseEvent event) {
        if (!(event.getEntity() instanceof XYItemEntity)) return;
        label.setText(tooltipAt(event.getTrigger()));
    }

    /**
     * Returns null before the chart has been drawn, because there is no rendering info or entity
     * collection yet, and also when no entity lies under the point.
     */
    private String tooltipAt(final MouseEvent e) {
        final ChartRenderingInfo info = chartPanel.getChartRenderingInfo();
        if (info == null) return null;
        final EntityCollection entities = info.getEntityCollection();
        if (entities == null) return null;

        final Insets insets = chartPanel.getInsets();
        // We've got transformed coordinates that include insets and scaling, so work
        // backwards to chart component coordinates.
        int x = (int)((e.getX() - insets.left) / chartPanel.getScaleX());
        int y = (int)((e.getY() - insets.top) / chartPanel.getScaleY());

        // Example: a mouse x of 102 with a 2-pixel left inset and a scale of 2.0 gives a chart x
        // of 50, which is where the entity collection is searched.
        ChartEntity entity = entities.getEntity(x, y);
        if (entity != null) {
            return entity.getToolTipText();
        }

        return null;
    }

    @Override
    public void chartMouseMoved(final ChartMouseEvent event) {
        try {
            final JFreeChart chart = event.getChart();
            final ChartEntity entity = event.getEntity();
            final XYPlot plot = (XYPlot)chart.getPlot();

            // Off an item, the highlight is reset to (-1, -1) on every renderer index, so nothing
            // stays highlighted once the pointer leaves a data item.
            if (!(entity instanceof XYItemEntity item)) {
                for (int i = 0; i < plot.getRendererCount(); i++) {
                    final HighlightRenderer renderer = (HighlightRenderer)plot.getRenderer(i);
                    renderer.setHighlightedItem(-1, -1);
                }
                return;
            }

            final XYDataset dataset = item.getDataset();
            final int itemIndex = item.getItem();
            // The series index, held in datasetIndex, and the item index identify the hovered
            // point for setHighlightedItem.
            final int datasetIndex = item.getSeriesIndex();
            final HighlightRenderer renderer = (HighlightRenderer)plot.getRendererForDataset(dataset);
            // getRendererForDataset can return null when the dataset has no renderer, and in that
            // case only the label is updated.
            if (renderer != null) {
                renderer.setHighlightedItem(datasetIndex, itemIndex);
            }

            updateLabel(event);
        } catch (Exception e) {
            // The dialog appears only when the message passes the containsFinite check, but every
            // caught exception is logged either way.
            if (ExceptionUtil.containsFinite(e.getMessage())) {
                MessageDialogs.showError(
                        Launcher.getInstance().getMainFrame(),
                        Translations.translate("chart.infinite.error"), "",
                        Translations.translate("button.ok")
                );
            }
            Log.error("Chart highlighting infinity error", e);
        }
    }

    @Override
    public void paintOverlay(final Graphics2D g, final ChartPanel panel) {
        if (overlayText == null) return;
        final FontMetrics fm = g.getFontMetrics();
        final int strWidth = fm.stringWidth(overlayText);

        g.setColor(AppConstants.overlayBackground);
        // The background box reaches 5 pixels past the text on every side around the baseline at
        // (10, 100).
        g.fillRect(5, 100 - fm.getHeight() - 5, strWidth + 10, fm.getHeight() + 10);

        g.setColor(Color.BLACK);
        g.drawString(overlayText, 10, 100);
    }

    /**
     * Listeners are not stored, so this overlay never fires change events of its own.
     */
    @Override
    public void addChangeListener(final OverlayChangeListener listener) {
        // Do nothing
    }

    @Override
    public void removeChangeListener(final OverlayChangeListener listener) {
        // Do nothing
    }
}
