/*
 * Tab that draws a bar chart of tournament finishes, with one bar per bucket from
 * TournamentFinishes.toBuckets. applyFilter runs a finishes query through DatabaseQueryRunner. On
 * success it builds a dataset, then a chart, and puts the chart in the shared ChartPanel. Above
 * the chart is a menu button bound to the same ChartPanel.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.chart.ChartFactory2;
import com.ixmemex.evlador.chart.ChartFactory3;
import com.ixmemex.evlador.chart.TournamentFinishes;
import com.ixmemex.evlador.database.tournament.TournamentQueries;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.gui.ChartUtils2;
import com.ixmemex.evlador.gui.DatabaseQueryRunner;
import com.ixmemex.evlador.gui.charts.ChartMenus;
import com.ixmemex.evlador.gui.help.BubblePosition;
import com.ixmemex.evlador.gui.help.HelpBubble;
import com.ixmemex.evlador.gui.help.HelpBubbles;
import com.ixmemex.evlador.gui.toolbar.BoxBuilder;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;
import com.ixmemex.evlador.util.NumberFormats;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.function.Function;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.labels.StandardCategoryToolTipGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.StandardBarPainter;
import org.jfree.chart.ui.Layer;
import org.jfree.chart.ui.RectangleInsets;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;

public class TournamentFinishesPanel extends AbstractTabPanel {

    /**
     * One ChartPanel lives as long as the tab; each query result replaces only the chart inside
     * it.
     */
    private final ChartPanel chartPanel = ChartUtils2.createChartPanel();
    private final JPanel panel = new JPanel(new BorderLayout());

    public TournamentFinishesPanel() {
        super("tournamentFinishes", Translations.t("sourcelist.charts.tournamentfinishes"));
        // The action row holds the chart menu button followed by 10 pixels of space, and is placed
        // north of the chart.
        Box actionPanel = BoxBuilder.create()
                .horizontal().add(ChartMenus.createMenuButton(chartPanel))
                .addSpacing(10)
                .build();
        panel.setOpaque(true);
        // With onboarding enabled the panel takes the app's panel background; otherwise it is
        // white.
        panel.setBackground(onboardingEnabled ? AppConstants.PANEL_BACKGROUND : Color.WHITE);
        panel.add(actionPanel, BorderLayout.NORTH);
        panel.add(chartPanel);
        showOnboarding();
    }

    @Override
    public void onHide() {
        // noop
    }

    @Override
    public JComponent getContent() {
        return panel;
    }

    /**
     * Unlike the other tournament tabs, no change detector is used here: every call starts a new
     * query.
     */
    @Override
    public void applyFilter(FilterSet filter) {
        FutureTask<List<TournamentFinishes.Result>> task = TournamentQueries.queryFinishes(filter);
        Function<List<TournamentFinishes.Result>, Void> onSuccess = new Function<List<TournamentFinishes.Result>, Void>() {
            @Override
            public Void apply(List<TournamentFinishes.Result> input) {
                DefaultCategoryDataset dataset = createDataset(input);
                JFreeChart chart = createChart(dataset);
                chartPanel.setChart(chart);
                return null;
            }
        };
        new DatabaseQueryRunner<List<TournamentFinishes.Result>>(task, onSuccess).execute(DatabaseTaskPriority.MEDIUM);
    }

    /**
     * Every bucket becomes one value in a single series keyed by the empty string, with the bucket
     * label as the category. For example, a bucket with count 12 becomes a bar of height 12 in its
     * label's column. Buckets are added in the order toBuckets returns them, which sets the bar
     * order.
     */
    static DefaultCategoryDataset createDataset(List<TournamentFinishes.Result> finishes) {
        DefaultCategoryDataset dataset = new DefaultCategoryDataset();
        List<TournamentFinishes.Bucket> dataPoints = TournamentFinishes.toBuckets(finishes);
        for (TournamentFinishes.Bucket averageFinish : dataPoints) {
            dataset.addValue(Integer.valueOf(averageFinish.getCount()), "", averageFinish.getLabel());
        }
        return dataset;
    }

    /**
     * Draws flat bars with no outline or shadow in the first series colour. Tooltips use the
     * translated template with the default number format.
     */
    private static BarRenderer createBarRenderer() {
        BarRenderer renderer = new BarRenderer();
        renderer.setSeriesPaint(0, ChartFactory2.seriesOneColor);
        renderer.setDrawBarOutline(false);
        renderer.setBarPainter(new StandardBarPainter());
        renderer.setShadowVisible(false);

        String itemLabelFormat = Translations.t("tournamentfinishes.tooltiptemplate");
        renderer.setDefaultToolTipGenerator(new StandardCategoryToolTipGenerator(itemLabelFormat, NumberFormats.defaultFormat()));

        // The item label is the dataset value's toString, so an Integer 12 prints as "12" with no
        // number formatting.
        StandardCategoryItemLabelGenerator generator = new StandardCategoryItemLabelGenerator() {
            @Override
            public String generateLabel(CategoryDataset dataset, int series, int category) {
                return dataset.getValue(series, category).toString();
            }
        };
        renderer.setDefaultItemLabelGenerator(generator);
        renderer.setDefaultItemLabelsVisible(true);
        return renderer;
    }

    /**
     * Axis lines, ticks and value tick labels are hidden, so the count printed on each bar is the
     * only readout. The plot is built with a null dataset, and the real one is attached once the
     * axes and renderer are set.
     */
    private static JFreeChart createChart(DefaultCategoryDataset dataset) {
        JFreeChart chart;
        CategoryAxis domainAxis = new CategoryAxis();
        domainAxis.setAxisLineVisible(false);
        domainAxis.setTickMarksVisible(false);
        NumberAxis valueAxis = new NumberAxis();
        valueAxis.setAxisLineVisible(false);
        valueAxis.setTickMarksVisible(false);
        valueAxis.setTickLabelsVisible(false);

        CategoryPlot plot = new CategoryPlot(null, domainAxis, valueAxis, createBarRenderer());
        plot.setBackgroundPaint(Color.WHITE);
        ChartFactory3.applyWatermark(plot);
        plot.setRangeMinorGridlinesVisible(false);
        plot.setAxisOffset(RectangleInsets.ZERO_INSETS);
        plot.setOutlineVisible(false);
        plot.setDomainAxis(domainAxis);
        plot.setRangeAxis(valueAxis);
        // A red baseline marks zero on the value axis.
        plot.setRangeZeroBaselinePaint(Color.RED);
        plot.setRangeZeroBaselineVisible(true);
        // The background marker goes on the background layer so it is drawn behind the bars.
        plot.addRangeMarker(ChartUtils2.createBackgroundMarker(), Layer.BACKGROUND);
        plot.setDataset(dataset);
        // The final false turns off the legend, which would only show the one unnamed series.
        chart = new JFreeChart(null, JFreeChart.DEFAULT_TITLE_FONT, plot, false);
        // createChart is static, so onboardingEnabled is read here from a static context.
        chart.setBackgroundPaint(onboardingEnabled ? AppConstants.PANEL_BACKGROUND : Color.WHITE);

        // The theme is applied after the background is set.
        ThemeManager.getInstance().applyThemeToChart(chart);

        return chart;
    }

    @Override
    public void setActive(boolean active) {
        ThemeManager themeManager = ThemeManager.getInstance();
        themeManager.applyTheme(panel);
        Component components[] = panel.getComponents();
        for (Component c : components) {
            themeManager.applyThemeToComponent(c);
        }
    }

    /**
     * Two centred bubbles on the chart panel: the description, then a link caption whose key
     * suffix follows AppConstants.ALTERNATE_EDITION.
     */
    @Override
    public void showOnboarding() {
        JComponent left = chartPanel;
        List<JComponent> componentList = new ArrayList<>();
        componentList.add(left);
        componentList.add(left);
        List<String> caption = new ArrayList<>();
        caption.add(Translations.t("onboarding.help.text.tournaments.finishes"));
        caption.add(Translations.t("onboarding.help.text.tournaments.finishes.link" + (AppConstants.ALTERNATE_EDITION ? ".ssd" : ".pcp")));

        List<HelpBubble> bubbles = new ArrayList<>();
        bubbles.add(new HelpBubble(BubblePosition.CENTER, 0, 0, true));
        bubbles.add(new HelpBubble(BubblePosition.CENTER, 0, 0, true));

        HelpBubbles.register(getName(), componentList, caption, bubbles);
    }
}
