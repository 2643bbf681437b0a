package com.ixmemex.evlador.util;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import lombok.Lombok;

import org.jfree.chart.LegendItem;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CrosshairState;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.AbstractXYItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRendererState;
import org.jfree.chart.ui.RectangleEdge;
import org.jfree.chart.util.PublicCloneable;
import org.jfree.chart.util.SerialUtils;
import org.jfree.chart.util.ShapeUtils;
import org.jfree.data.xy.XYDataset;

/**
 * A line renderer that merges points lying within one unit of each other horizontally,
 * drawing their vertical range as a separate segment. Avoids expensive rendering in zoomed out views.
 */
@SuppressWarnings({"unchecked", "FieldCanBeLocal"})
public class DecimatedLineRenderer extends AbstractXYItemRenderer implements Serializable, Cloneable, XYItemRenderer, PublicCloneable {

    // Kept as a field so the legend item draws the same line shape, and so clone, equals and the
    // custom serialization can handle it; transient because writeObject stores it through
    // SerialUtils.
    private transient Shape legendShape;

    public DecimatedLineRenderer() {
        // A horizontal line 14 units wide centred on the origin, so the legend shows a line sample
        // rather than a marker.
        legendShape = new Line2D.Double(-7, 0, 7, 0);
        setDefaultLegendShape(legendShape);
    }

    // A single pass is enough, because each series is built into paths and drawn once, on its last
    // item.
    @Override
    public int getPassCount() {
        return 1;
    }

    @Override
    public XYItemRendererState initialise(Graphics2D g2, Rectangle2D dataArea, XYPlot plot, XYDataset data, PlotRenderingInfo info) {

        // With dpi fixed at 72 the scale comes out as 1.0, so points within one Java2D unit
        // horizontally are merged.
        double dpi = 72.0;

        PassState state = new PassState(info);
        state.linePath = new GeneralPath();
        state.gapPath = new GeneralPath();
        state.scale = 72.0 / dpi;

        return state;
    }

    /**
     * Draws the visual representation of a data item.
     *
     * @param g2           the graphics device.
     * @param state        the renderer state.
     * @param dataArea     the area within which the data is being drawn.
     * @param info         collects information about the drawing.
     * @param plot         the plot (can be used to obtain standard color information etc).
     * @param domainAxis   the domain axis.
     * @param rangeAxis    the range axis.
     * @param dataset      the dataset.
     * @param series       the series index (zero-based).
     * @param item         the item index (zero-based).
     * @param crosshairState optional information about crosshair states for
     *                     the plot
     * @param pass         the pass index.
     */
    public void drawItem(Graphics2D g2,
                         XYItemRendererState state,
                         Rectangle2D dataArea,
                         PlotRenderingInfo info,
                         XYPlot plot,
                         ValueAxis domainAxis,
                         ValueAxis rangeAxis,
                         XYDataset dataset,
                         int series,
                         int item,
                         CrosshairState crosshairState,
                         int pass) {

        // Hidden items add nothing to the paths, so a hidden last item also skips the final draw
        // of the series.
        if (!this.getItemVisible(series, item)) return;

        RectangleEdge xAxisLoc = plot.getDomainAxisEdge();
        RectangleEdge yAxisLoc = plot.getRangeAxisEdge();
        double xx = dataset.getXValue(series, item);
        double yy = dataset.getYValue(series, item);
        double x1 = domainAxis.valueToJava2D(xx, dataArea, xAxisLoc);
        double y1 = rangeAxis.valueToJava2D(yy, dataArea, yAxisLoc);

        // The cast holds only because initialise always returns a PassState.
        PassState s = (PassState) state;

        if (!Double.isNaN(x1) && !Double.isNaN(y1)) {
            float transX1 = (float) x1;
            float transY1 = (float) y1;

            // swap the coordinates for a horizontal plot
            if (plot.getOrientation() == PlotOrientation.HORIZONTAL) {
                transX1 = (float) y1;
                transY1 = (float) x1;
            }

            // A point more than scale units from the last kept x extends the line; closer points
            // only widen the vertical range of that x.
            if (s.started) {
                // Example: with scale 1.0, kept x = 10.0, a point at x = 10.6 is merged and a
                // point at x = 11.2 starts a new column.
                if (Math.abs(transX1 - s.lastX) > s.scale) {
                    s.linePath.lineTo(transX1, transY1);
                    // The range from the finished column is drawn as one vertical stroke, and only
                    // when more than one distinct y was merged there.
                    if (s.minY < s.maxY) {
                        s.gapPath.moveTo((float) s.lastX, (float) s.minY);
                        s.gapPath.lineTo((float) s.lastX, (float) s.maxY);
                    }

                    s.lastX = transX1;
                    s.startY = transY1;
                    s.maxY = transY1;
                    s.minY = transY1;
                    s.lastY = transY1;

                } else {
                    // The merged point does not move the line path, so its y shows up only in the
                    // vertical range segment.
                    s.maxY = Math.max(s.maxY, transY1);
                    s.minY = Math.min(s.minY, transY1);
                    s.lastY = transY1;
                }
            } else {
                // The first point, or the first after a NaN, starts a new subpath with moveTo, so
                // no line joins across the gap.
                s.linePath.moveTo(transX1, transY1);
                s.lastX = transX1;
                s.startY = transY1;
                s.maxY = transY1;
                s.minY = transY1;
                s.lastY = transY1;
            }
            s.started = true;
        } else {
            // The next valid point begins a fresh subpath, so a NaN point breaks the line.
            s.started = false; // NaN in data will cause a discontinuous line
        }

        // on the last item, draw the accumulated paths
        int itemCount = s.getLastItemIndex();
        // Both paths are drawn only when the last item of the pass is reached; the range of the
        // final column is never added to gapPath.
        if (item == itemCount) {

            // Stroke and paint come from the last item and apply to the whole series.
            g2.setStroke(getItemStroke(series, item));
            g2.setPaint(getItemPaint(series, item));
            g2.draw(s.linePath);
            g2.draw(s.gapPath);
        }
    }

    /**
     * Returns a legend item for a series.
     *
     * @param datasetIndex the dataset index (zero-based).
     * @param series       the series index (zero-based).
     * @return The legend item.
     */
    public LegendItem getLegendItem(int datasetIndex, int series) {
        XYPlot p = getPlot();
        if (p == null) {
            return null;
        }

        // check that a legend item needs to be displayed...
        if (!(getItemVisible(series, 0))) {
            return null;
        }

        LegendItem result = null;
        XYDataset xxx = p.getDataset(datasetIndex);
        if (xxx != null) {

            String label = getLegendItemLabelGenerator().generateLabel(xxx, series);
            String description = label;
            String toolTipText = null;
            if (getLegendItemToolTipGenerator() != null) {
                toolTipText = getLegendItemToolTipGenerator().generateLabel(xxx, series);
            }
            String urlText = null;
            if (getLegendItemURLGenerator() != null) {
                urlText = getLegendItemURLGenerator().generateLabel(xxx, series);
            }

                boolean shapeVisible = false;
                Shape shape = lookupLegendShape(series);
                boolean shapeOutlineVisible = false;
                boolean lineVisible = true;
                Paint linePaint = lookupSeriesPaint(series);
                Paint outlinePaint = lookupSeriesPaint(series);
                Stroke outlineStroke = lookupSeriesOutlineStroke(series);
                Stroke lineStroke = lookupSeriesStroke(series);
                boolean fillShape = false;
                Paint fillPaint = lookupSeriesPaint(series);

                // The shared legendShape field is passed as the line shape, so every series shows
                // the same legend line.
                result = new LegendItem(label, description, toolTipText, urlText,
                        shapeVisible, shape, fillShape, fillPaint, shapeOutlineVisible,
                        outlinePaint, outlineStroke, lineVisible, legendShape, lineStroke,
                        linePaint);
                result.setLabelFont(lookupLegendTextFont(series));
                Paint labelPaint = lookupLegendTextPaint(series);
                if (labelPaint != null) {
                    result.setLabelPaint(labelPaint);
                }
                result.setSeriesKey(xxx.getSeriesKey(series));
                result.setSeriesIndex(series);
                result.setDataset(xxx);
                result.setDatasetIndex(datasetIndex);
            }

        return result;

    }

    /**
     * A state object for the renderer.
     */
    public static class PassState extends XYItemRendererState {

        /**
         * The largest horizontal gap, in Java2D units, that still merges points; initialise always
         * sets it.
         */
        double scale = 1.0;

        GeneralPath linePath;
        GeneralPath gapPath;
        double lastX;
        double startY = 0.0;
        double maxY = 0.0;
        double minY = 0.0;
        double lastY = 0.0;
        boolean started;

        public PassState(PlotRenderingInfo info) {
            super(info);
        }

        /**
         * The start of a pass.
         *
         * @param dataset the dataset.
         * @param seriesIndex the series.
         * @param firstItem the first item in the pass.
         * @param lastItem the last item in the pass.
         * @param pass the pass index.
         * @param passCount the number of passes.
         */
        @Override
        public void startSeriesPass(XYDataset dataset,
                                    int seriesIndex, int firstItem, int lastItem,
                                    int pass, int passCount) {
            // Both paths are reused between series, so they must be emptied here or the previous
            // series would be drawn again.
            linePath.reset();
            gapPath.reset();
            // The first point of each series must then start its line with moveTo.
            started = false;
            super.startSeriesPass(dataset, seriesIndex, firstItem, lastItem, pass,
                    passCount);
        }

    }

    /**
     * Returns an independent copy of the renderer.
     *
     * @return The cloned renderer.
     *
     * @throws CloneNotSupportedException if there is a problem cloning the
     *     renderer (for instance, if some component of the renderer does
     *     not support cloning).
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // The paths live in PassState rather than on the renderer, so the shape is the only field
        // that needs a deep copy.
        DecimatedLineRenderer clone = (DecimatedLineRenderer) super.clone();  // all we need to do is clone the Shape
        if (this.legendShape != null) {
            clone.legendShape = ShapeUtils.clone(this.legendShape);
        }
        return clone;
    }

    /**
     * Tests the renderer for equality with an arbitrary object.  This method returns <code>true</code> if and only if:
     * <ul>
     * <li><code>obj</code> is an instance of the <code>DecimatedLineRenderer</code> class;
     * <li><code>base.equals(obj)</code> returns <code>true</code> (where <code>base</code> is the superclass);</li>
     * <li>both renderers have equal legend line shapes</li>
     * </ul>
     *
     * @param obj the object to test against (<code>null</code> permitted).
     *
     * @return A boolean.
     * @see Object#equals(Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof DecimatedLineRenderer)) return false;
        DecimatedLineRenderer that = (DecimatedLineRenderer) obj;
        return super.equals(obj) && ShapeUtils.equal(this.legendShape, that.legendShape);
    }

    /**
     * Provides serialization support.
     *
     * @param stream the input stream.
     */
    private void readObject(ObjectInputStream stream) {
        try {
            stream.defaultReadObject();
            // Must read the shape in the same order that writeObject wrote it, straight after the
            // default fields.
            this.legendShape = SerialUtils.readShape(stream);
        } catch (Throwable throwable) {
            // Lets checked exceptions pass through without being declared on the method.
            throw Lombok.sneakyThrow(throwable);
        }
    }

    /**
     * Provides serialization support.
     *
     * @param stream the output stream.
     */
    private void writeObject(ObjectOutputStream stream) {
        try {
            stream.defaultWriteObject();
            // Written by hand because legendShape is transient.
            SerialUtils.writeShape(this.legendShape, stream);
        } catch (Throwable throwable) {
            throw Lombok.sneakyThrow(throwable);
        }
    }
}
