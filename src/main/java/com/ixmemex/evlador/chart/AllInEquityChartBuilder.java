/*
 * Builds a JFreeChart line chart of two cumulative all-in series, measured in big blinds, chips or
 * money, from an AllInEquityData. The static factory createAllInEquityChart reads the currency
 * symbol from preferences and calls buildDataChart, which fills a dataset with two series, or none
 * when data is null, and hands it to buildChart. buildChart assembles the domain and range axes, a
 * renderer, a fixed two-item legend and the plot, then wraps and styles the chart. Renderer and
 * legend take their colours by series index from ChartFactory2, so series 0 and 1 must stay in
 * that order.
 */
package com.ixmemex.evlador.chart;

import com.ixmemex.evlador.ThemeManager;
import com.ixmemex.evlador.gui.ChartMarkers;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.DecimatedLineRenderer;
import com.ixmemex.evlador.util.NumberFormats;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Rectangle;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.LegendItem;
import org.jfree.chart.LegendItemCollection;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.block.LineBorder;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.ui.Layer;
import org.jfree.chart.ui.RectangleEdge;
import org.jfree.chart.ui.RectangleInsets;
import org.jfree.data.xy.DefaultXYDataset;

public class AllInEquityChartBuilder {

    /**
     * Shared by every builder. It is re-read in createRenderer and styleLegend, so a changed
     * preference applies to the next chart instead of keeping the value read when the class
     * loaded.
     */
    private static Double strokeWidth = Preferences.getDouble(UserDefaults.CHART_BASIC_STROKE_WIDTH);

    private final AllInEquityData data;
    private final AllInEquityUnit unit;
    private final String currencySymbol;

    /**
     * Reached only through createAllInEquityChart. data may be null, which gives a chart with no
     * lines, but unit must not be null because unitSuffix and the data lookups switch or key on
     * it.
     */
    private AllInEquityChartBuilder(AllInEquityData data, AllInEquityUnit unit, String currencySymbol) {
        this.data = data;
        this.unit = unit;
        this.currencySymbol = currencySymbol;
    }

    private boolean isBigBlinds() {
        return unit == AllInEquityUnit.BIG_BLINDS;
    }

    private JFreeChart createChart(XYPlot xyPlot) {
        // Passing true makes JFreeChart create a LegendTitle, which buildChart later fetches
        // through getLegend() for styleLegend.
        final JFreeChart chart = new JFreeChart(null, JFreeChart.DEFAULT_TITLE_FONT, xyPlot, true);
        ChartFactory3.applyAxisFonts(chart);
        ChartFactory3.applyWatermark(xyPlot);
        ThemeManager.getInstance().applyThemeToChart(chart);
        return chart;
    }

    private LegendItemCollection createLegend() {
        final LegendItemCollection legendItems = new LegendItemCollection();
        final Rectangle legendShape = new Rectangle(10, 10);

        // Colours here must match the renderer's series paints by index: the first entry uses
        // seriesOneColor like series 0, the second seriesTwoColor like series 1.
        legendItems.add(new LegendItem(winningsLabel(), null, null, null, legendShape, ChartFactory2.seriesOneColor));
        legendItems.add(new LegendItem(equityLabel(), null, null, null, legendShape, ChartFactory2.seriesTwoColor));

        return legendItems;
    }

    private String equityLabel() {
        return Translations.translate("allinequitychart.allinequityvalue") + unitSuffix();
    }

    private String winningsLabel() {
        return Translations.translate("allinequitychart.totalwinnings") + unitSuffix();
    }

    /**
     * There is no default branch, so a null unit throws; MONEY with a symbol of "$" gives " ($)",
     * and CHIPS wraps the translated chips word in parentheses.
     */
    private String unitSuffix() {
        return switch (unit) {
            case BIG_BLINDS -> " (BB)";
            case CHIPS -> " (" + Translations.translate("allinequitychart.chips") + ")";
            case MONEY -> " (" + currencySymbol + ")";
        };
    }

    private NumberAxis createRangeAxis() {
        NumberAxis numberAxis = new NumberAxis(null);
        // Keeping zero in range makes sure the red zero baseline set in createPlot is on screen
        // even when every value is positive.
        numberAxis.setAutoRangeIncludesZero(true);

        if (isBigBlinds()) {
            // Starts from the locale's currency format for its grouping, then drops the currency
            // sign in favour of a BB suffix, so -12.5 shows as "-12.50 BB" and 3 as "3.00 BB".
            final DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getCurrencyInstance();
            decimalFormat.setNegativePrefix("-");
            decimalFormat.setNegativeSuffix(" BB");
            decimalFormat.setPositivePrefix("");
            decimalFormat.setPositiveSuffix(" BB");
            decimalFormat.setMinimumFractionDigits(2);
            decimalFormat.setMaximumFractionDigits(2);
            numberAxis.setNumberFormatOverride(decimalFormat);
        } else if (unit == AllInEquityUnit.CHIPS) {
            // Chip counts are shown as whole numbers on the axis.
            numberAxis.setNumberFormatOverride(NumberFormat.getIntegerInstance());
        } else {
            numberAxis.setNumberFormatOverride(NumberFormats.getSymbolCurrencyFormat(false));
        }
        return numberAxis;
    }

    private XYItemRenderer createRenderer() {

        final XYItemRenderer renderer = new DecimatedLineRenderer();
        // Reloads the preference so the line width follows the current setting.
        strokeWidth = Preferences.getDouble(UserDefaults.CHART_BASIC_STROKE_WIDTH);

        renderer.setSeriesPaint(0, ChartFactory2.seriesOneColor);
        renderer.setSeriesPaint(1, ChartFactory2.seriesTwoColor);

        // Both lines use the same width, so only colour tells them apart.
        renderer.setSeriesStroke(0, new BasicStroke(strokeWidth.floatValue()));
        renderer.setSeriesStroke(1, new BasicStroke(strokeWidth.floatValue()));

        return renderer;
    }

    private XYPlot createPlot(DefaultXYDataset xyDataset, NumberAxis domainAxis, XYItemRenderer renderer, NumberAxis rangeAxis, LegendItemCollection legend) {

        final XYPlot xyPlot = new XYPlot(xyDataset, domainAxis, rangeAxis, renderer);
        xyPlot.setRangeZeroBaselinePaint(Color.RED);
        xyPlot.setRangeZeroBaselineVisible(true);
        xyPlot.addRangeMarker(ChartMarkers.backgroundMarker(), Layer.BACKGROUND);
        xyPlot.setOrientation(PlotOrientation.VERTICAL);
        // Fixed items replace the legend JFreeChart would derive from the dataset keys, so the
        // legend text and colours come from createLegend.
        xyPlot.setFixedLegendItems(legend);

        return xyPlot;
    }

    private NumberAxis createDomainAxis() {
        final NumberAxis domainAxis = new NumberAxis(Translations.translate("allinequitychart.handsplayed"));
        // The hands axis is not forced to include zero, though the series from AllInEquitySeries
        // start at x = 0 anyway.
        domainAxis.setAutoRangeIncludesZero(false);
        return domainAxis;
    }

    private void styleLegend(LegendTitle legend) {
        legend.setPosition(RectangleEdge.BOTTOM);
        // The wider right inset separates neighbouring legend items.
        legend.setItemLabelPadding(new RectangleInsets(2.0, 2.0, 2.0, 10.0));
        legend.setWidth(10.0);

        strokeWidth = Preferences.getDouble(UserDefaults.CHART_BASIC_STROKE_WIDTH);
        // The frame uses the same preference width as the plot lines.
        legend.setFrame(new LineBorder(Color.WHITE, new BasicStroke(strokeWidth.floatValue()), new RectangleInsets(2.0, 2.0, 10.0, 2.0)));
    }

    private JFreeChart buildDataChart() {
        final DefaultXYDataset xyDataset = new DefaultXYDataset();
        // With null data the dataset stays empty, and the chart still gets its axes, zero baseline
        // and fixed legend.
        if (data != null) {
            // Order of addSeries fixes series indices: the first added is series 0 and gets
            // seriesOneColor. equitiesFor and winningsFor throw IllegalArgumentException if the
            // data holds no series for this unit, such as CHIPS on ring-game data.
            xyDataset.addSeries(winningsLabel(), data.equitiesFor(unit));
            xyDataset.addSeries(equityLabel(), data.winningsFor(unit));
        }
        return buildChart(xyDataset);
    }

    private JFreeChart buildChart(DefaultXYDataset xyDataset) {

        // Arguments follow createPlot's parameter order: dataset, domain axis, renderer, range
        // axis, legend.
        final XYPlot xyPlot = createPlot(xyDataset, createDomainAxis(), createRenderer(), createRangeAxis(), createLegend());
        final JFreeChart chart = createChart(xyPlot);
        // This relies on the legend created because createChart passed true to the JFreeChart
        // constructor.
        styleLegend(chart.getLegend());
        ThemeManager.getInstance().applyThemeToChart(chart);

        return chart;
    }

    public static JFreeChart createAllInEquityChart(AllInEquityData data, AllInEquityUnit unit) {
        return new AllInEquityChartBuilder(data, unit, Preferences.getString(UserDefaults.CURRENCY_SYMBOL)).buildDataChart();
    }

}
