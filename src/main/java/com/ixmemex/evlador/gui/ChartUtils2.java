/*
 * Builds JFreeChart panels and XY plots with shared styling. createChartPanel wraps a chart, or
 * none for one set later, and points its Save As dialog at the application's default folder.
 * createPlot puts a dataset, axes and renderer into a vertical plot that tints the area below
 * zero.
 */
package com.ixmemex.evlador.gui;

import java.awt.Color;
import java.io.File;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.LegendItemCollection;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.IntervalMarker;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.ui.Layer;
import org.jfree.data.xy.DefaultXYDataset;

public class ChartUtils2 {

   public static ChartPanel createChartPanel() {
      return createChartPanel((JFreeChart) null);
   }

   public static ChartPanel createChartPanel(JFreeChart chart) {
      // Preferred size 1024x768, minimum draw size 300x200, maximum draw size 2048x1536; the flags
      // follow ChartPanel's constructor order: buffer and properties off, then save, print, zoom
      // and tooltips on.
      ChartPanel p = new ChartPanel(chart, 1024, 768, 300, 200, 2048, 1536, false, false, true, true, true, true);
      applySaveDirectory(p);
      return p;
   }

   private static void applySaveDirectory(ChartPanel p) {
      File dir = com.ixmemex.evlador.util.DefaultFolderPath.getDefaultFolder();
      // With no default folder known, the panel keeps its own default directory.
      if (dir != null) {
         p.setDefaultDirectoryForSaveAs(dir);
      }
   }

   public static XYPlot createPlot(DefaultXYDataset dataset, NumberAxis timeAxis, XYItemRenderer renderer, NumberAxis valueAxis, LegendItemCollection legendItemCollection) {
      XYPlot plot = new XYPlot(dataset, timeAxis, valueAxis, renderer);
      plot.setRangeAxisLocation(AxisLocation.BOTTOM_OR_RIGHT);
      plot.setRangeZeroBaselinePaint(Color.RED);
      plot.setRangeZeroBaselineVisible(true);
      plot.addRangeMarker(createBackgroundMarker(), Layer.BACKGROUND);
      plot.setOrientation(PlotOrientation.VERTICAL);
      plot.setFixedLegendItems(legendItemCollection);
      return plot;
   }

   public static IntervalMarker createBackgroundMarker() {
      // Spans negative infinity to zero, so every negative range value sits on a translucent pink
      // band drawn behind the data.
      IntervalMarker m = new IntervalMarker(Double.NEGATIVE_INFINITY, 0);
      m.setPaint(new Color(255, 200, 200, 100));
      return m;
   }
}
