/*
 * Shows a bar chart of tournament finishes as a page. On each filter change, FinishesQuery builds
 * a query task, and a DatabaseTask runs it at medium priority. The callback groups the results
 * into labelled buckets, builds a one-series dataset and installs a freshly built chart on the
 * existing ChartPanel. The content panel holds a menu button strip above the chart, and its
 * background follows night view as it was when the page was built.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.chart.ChartFactory2;
import com.ixmemex.evlador.chart.ChartFactory3;
import com.ixmemex.evlador.chart.TournamentFinishes;
import com.ixmemex.evlador.database.tournament.FinishesQuery;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.gui.ChartComponents;
import com.ixmemex.evlador.gui.DatabaseTask;
import com.ixmemex.evlador.gui.layout.ComponentBuilder;
import com.ixmemex.evlador.gui.charts.ChartMenus;
import com.ixmemex.evlador.gui.help.BubblePosition;
import com.ixmemex.evlador.gui.help.HelpBubble;
import com.ixmemex.evlador.gui.help.HelpBubbles;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;
import com.ixmemex.evlador.util.NumberFormats;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.function.Function;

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

public class TournamentFinishesChartView extends PageComponent {
    private final JPanel contentPanel;
    /**
     * Created in the field initializer so that it exists before the constructor passes it to
     * ChartMenus.
     */
    private final ChartPanel chartPanel = ChartComponents.createChartPanel();

    public TournamentFinishesChartView() {
        super("tournamentFinishes", Translations.translate("sourcelist.charts.tournamentfinishes"));
        // The menu button acts on this chart panel, and a gap of 10 follows it in a vertical
        // strip.
        JComponent titlePanel = ComponentBuilder.create().vertical().add(ChartMenus.createMenuButton(this.chartPanel)).gap(10).build();
        this.contentPanel = new JPanel(new BorderLayout());
        this.contentPanel.setOpaque(true);
        // The background is chosen from night view when the page is built.
        this.contentPanel.setBackground(AppSettings.getInstance().isNightView() ? AppConstants.DARK_BACKGROUND : Color.WHITE);
        this.contentPanel.add(titlePanel, BorderLayout.NORTH);
        // Added without a constraint, so BorderLayout puts the chart in the centre and it fills
        // the remaining space.
        this.contentPanel.add(this.chartPanel);
        showHelpBubbles();
    }

    @Override
    public void onDeactivated() {
    }

    @Override
    public JComponent getContent() {
        return this.contentPanel;
    }

    @Override
    public void onFilterChanged(FilterSet filter) {
        FutureTask<List<TournamentFinishes.Result>> future = FinishesQuery.buildTask(filter);
        // Each result replaces the whole chart, not just its dataset, so every refresh builds a
        // new chart.
        Function<List<TournamentFinishes.Result>, Void> callback = entries -> {
            DefaultCategoryDataset dataset = buildDataset(entries);
            this.chartPanel.setChart(createChart(dataset));
            return null;
        };
        new DatabaseTask(future, callback).execute(DatabaseTaskPriority.MEDIUM);
    }

    /**
     * All buckets go into one series whose key is the empty string, with each bucket label as a
     * column. For example, buckets A with count 3 and B with count 5 give two bars, A=3 and B=5.
     * DefaultCategoryDataset.addValue replaces the value for a repeated label, so a duplicate
     * label keeps only its last count.
     */
    static DefaultCategoryDataset buildDataset(List<TournamentFinishes.Result> entries) {
        DefaultCategoryDataset dataset = new DefaultCategoryDataset();
        Iterator<TournamentFinishes.Bucket> it = TournamentFinishes.toBuckets(entries).iterator();
        while (it.hasNext()) {
            TournamentFinishes.Bucket row = it.next();
            dataset.addValue(Integer.valueOf(row.getCount()), "", row.getLabel());
        }
        return dataset;
    }

    private static BarRenderer createRenderer() {
        BarRenderer ren = new BarRenderer();
        ren.setSeriesPaint(0, ChartFactory2.seriesOneColor);
        ren.setDrawBarOutline(false);
        ren.setBarPainter(new StandardBarPainter());
        ren.setShadowVisible(false);
        String tip = Translations.translate("tournamentfinishes.tooltiptemplate");
        // Tooltips fill the translated template using the dash integer format for the value.
        ren.setDefaultToolTipGenerator(new StandardCategoryToolTipGenerator(tip, NumberFormats.dashIntegerFormat()));
        ren.setDefaultItemLabelGenerator(new StandardCategoryItemLabelGenerator() {
            // Bar labels show the raw value through toString, so a count of 7 reads "7" and is not
            // formatted like the tooltip.
            public String generateLabel(CategoryDataset dataset, int series, int category) {
                Number value = dataset.getValue(series, category);
                return value.toString();
            }
        });
        ren.setDefaultItemLabelsVisible(true);
        return ren;
    }

    private static JFreeChart createChart(DefaultCategoryDataset data) {
        CategoryAxis domainAxis = new CategoryAxis();
        domainAxis.setAxisLineVisible(false);
        domainAxis.setTickMarksVisible(false);
        NumberAxis rangeAxis = new NumberAxis();
        rangeAxis.setAxisLineVisible(false);
        rangeAxis.setTickMarksVisible(false);
        // Range tick labels are hidden, so the item labels on the bars are the only place counts
        // are shown.
        rangeAxis.setTickLabelsVisible(false);
        // The plot starts with no dataset; the data is set only after all styling, as the last
        // step on the plot.
        CategoryPlot plot = new CategoryPlot(null, domainAxis, rangeAxis, createRenderer());
        plot.setBackgroundPaint(Color.WHITE);
        ChartFactory3.applyWatermark(plot);
        plot.setRangeMinorGridlinesVisible(false);
        plot.setAxisOffset(RectangleInsets.ZERO_INSETS);
        plot.setOutlineVisible(false);
        // The axes are applied again after ChartFactory3.applyWatermark has run.
        plot.setDomainAxis(domainAxis);
        plot.setRangeAxis(rangeAxis);
        // A red zero baseline plus a background marker from ChartComponents mark the bottom of the
        // bars.
        plot.setRangeZeroBaselinePaint(Color.RED);
        plot.setRangeZeroBaselineVisible(true);
        plot.addRangeMarker(ChartComponents.createBaselineMarker(), Layer.BACKGROUND);
        plot.setDataset(data);
        // The false argument turns off the legend, since the single series has an empty key.
        JFreeChart chart = new JFreeChart(null, JFreeChart.DEFAULT_TITLE_FONT, plot, false);
        // Only the chart background follows night view; the plot area stays white.
        chart.setBackgroundPaint(AppSettings.getInstance().isNightView() ? AppConstants.DARK_BACKGROUND : Color.WHITE);
        // A new chart is themed on every filter change, because createChart runs in each
        // callback.
        ThemeManager.getInstance().applyThemeToChart(chart);
        return chart;
    }

    @Override
    public void registerComponents(boolean darkMode) {
        AppSettings settings = AppSettings.getInstance();
        settings.register(this.contentPanel);
        // Registers the panel's two direct children, the title strip and the chart panel.
        for (Component component : this.contentPanel.getComponents()) {
            settings.register(component);
        }
    }

    @Override
    public void showHelpBubbles() {
        // Both bubbles sit on the chart panel; the second one carries the link text selected by
        // USE_SSD.
        List<JComponent> components = new ArrayList<>();
        components.add(this.chartPanel);
        components.add(this.chartPanel);
        List<String> messages = new ArrayList<>();
        messages.add(Translations.translate("onboarding.help.text.tournaments.finishes"));
        messages.add(Translations.translate("onboarding.help.text.tournaments.finishes.link" + (AppConstants.USE_SSD ? ".ssd" : ".pcp")));
        List<HelpBubble> helpBubbles = new ArrayList<>();
        helpBubbles.add(new HelpBubble(BubblePosition.CENTER, 0, 0, true));
        helpBubbles.add(new HelpBubble(BubblePosition.CENTER, 0, 0, true));
        HelpBubbles.show(getHelpOwner(), components, messages, helpBubbles);
    }
}
