/*
 * Builds a compact win/loss bar chart of tournament results, one bar per result showing profit in
 * cents. createChart walks the list backwards, filling both the dataset and a parallel array of
 * values. WinLossBarRenderer colors each bar from that array by column, and TooltipGenerator maps
 * a column back to the list by inverting the same reversal. All three therefore rely on one column
 * per list element, in reversed order. formatAmount turns cent amounts into currency text for the
 * tooltips.
 */
package com.ixmemex.evlador.tournament;

import com.ixmemex.evlador.gui.ChartPanels;
import com.ixmemex.evlador.sharkscope.ProfitCharts;
import com.ixmemex.evlador.sharkscope.TournamentResult;
import com.ixmemex.evlador.util.NumberFormats;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.awt.Color;
import java.awt.Dimension;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import lombok.SneakyThrows;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.CategoryToolTipGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.StandardBarPainter;
import org.jfree.chart.util.PublicCloneable;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.joda.time.DateTime;

public class TournamentChartBuilder {
    /**
     * The last list element becomes the first column. Tournament ids are the column keys and need
     * to be distinct, because a repeated id reuses its existing column.
     */
    public static JFreeChart createChart(List<TournamentResult> tournaments) {
        final DefaultCategoryDataset dataset = new DefaultCategoryDataset();

        // values[i] lines up with dataset column i because both are filled in the same reversed
        // pass.
        float[] values = new float[tournaments.size()];
        int i = 0;
        for (int k = tournaments.size() - 1; k >= 0; k--) {
            final TournamentResult t = tournaments.get(k);
            long stakeInCents = t.getStakeInCents();
            long rakeInCents = t.getRakeInCents();
            long prizeInCents = t.getPrizeInCents();

            // Profit is prize minus total buy-in, in cents. For example, prize 200, stake 80 and
            // rake 20 gives 100, and a finish with no prize gives -100.
            long value = prizeInCents - (stakeInCents + rakeInCents);
            // Every value goes into the single row "Id", so a bar's position comes only from
            // insertion order.
            dataset.setValue(value, "Id", t.getTournamentId());

            values[i++] = value;
        }

        final JFreeChart chart = ChartFactory.createBarChart(
                "",           // chart title
                "Tournament",             // domain axis label
                "Value",                  // range axis label
                dataset,                 // data
                PlotOrientation.VERTICAL, // orientation
                false,                    // include legend
                true,                     // tooltips?
                false                     // URLs?
        );

        final CategoryPlot categoryPlot = chart.getCategoryPlot();
        // The renderer gets the values array rather than the dataset, so it has to be built after
        // the loop has filled that array.
        final WinLossBarRenderer renderer = new WinLossBarRenderer(values);
        renderer.setMaximumBarWidth(0.1);
        renderer.setBarPainter(new StandardBarPainter());
        renderer.setShadowVisible(false);
        categoryPlot.setRenderer(renderer);

        // Remove the range axis border
        categoryPlot.setOutlineVisible(false);

        // Remove axes
        ((NumberAxis) categoryPlot.getRangeAxis()).setVisible(false);
        // Hiding both axes leaves only the bars, which suits a tiny panel like the 80x40 one in
        // showDemo.
        categoryPlot.getDomainAxis().setVisible(false);

        // Register tooltip generator for the chart
        renderer.setDefaultToolTipGenerator(new TooltipGenerator(tournaments));

        // Transparent background
        final Color transparent = new Color(255, 255, 255, 0);
        // Alpha 0 makes the background see-through. Both the chart and the plot are set so that
        // the container behind them shows.
        chart.setBackgroundPaint(transparent);
        categoryPlot.setBackgroundPaint(transparent);


        return chart;
    }

    /**
     * Takes an amount in cents. A whole-unit result is printed with no decimals: 200 cents becomes
     * 2.0 and takes the first branch. A result such as 150 cents becomes 1.5 and uses the symbol's
     * normal currency format.
     */
    private static String formatAmount(long amount, String currency)
    {
        float famount = 0;
        if (amount != 0)
            famount = amount / 100.0f;

        if (famount % 1 == 0) {
            NumberFormat nf = NumberFormats.currencyFormatForSymbol(ProfitCharts.currencySymbol(currency));
                nf.setMinimumFractionDigits(0);
                nf.setMaximumFractionDigits(0);
            return nf.format(famount);
        }
        else
            return NumberFormats.currencyFormatForSymbol(ProfitCharts.currencySymbol(currency)).format(famount);
    }


    /**
     * Keeps the same list given to createChart, not a copy, so later changes to that list change
     * what each column's tooltip describes.
     */
    private static class TooltipGenerator implements CategoryToolTipGenerator, PublicCloneable {
        private final List<TournamentResult> tournaments;

        public TooltipGenerator(List<TournamentResult> tournaments) {
            this.tournaments = tournaments;
        }

        @Override
        public String generateToolTip(CategoryDataset categoryDataset, int rowIndex, int colIndex) {
            // Undoes the reversed fill. With 8 results, column 0 maps to index 7 and column 7 maps
            // to index 0. The dataset and row index are not used.
            final TournamentResult tournament = tournaments.get(tournaments.size() - colIndex - 1);

            // Reads as stake+rake position/entrants profit. Profit is passed last so that it fills
            // {4}.
            String msg = "{0}+{1} {2}/{3} {4}";

            String stake = formatAmount(tournament.getStakeInCents(), tournament.getCurrency());
            String rake = formatAmount(tournament.getRakeInCents(), tournament.getCurrency());
            String profit = formatAmount(tournament.getPrizeInCents() - (tournament.getStakeInCents() + tournament.getRakeInCents()), tournament.getCurrency());
            String position = NumberFormats.dashIntegerFormat().format(tournament.getPosition());
            String totalEntrants = NumberFormats.dashIntegerFormat().format(tournament.getTotalEntrants());

            return MessageFormat.format(msg, stake, rake, position, totalEntrants, profit);
        }

        @Override
        @SneakyThrows
        public Object clone() {
            return super.clone();
        }
    }

    /**
     * Creates the components inside invokeLater so they are built on the Swing event dispatch
     * thread, then shows a chart of eight fixed EUR results in a packed, centred window.
     */
    public static void showDemo(final String[] args) {
        SwingUtilities.invokeLater(() -> {
            JPanel contentPanel = new JPanel();

            final JFreeChart chart = createChart(Lists.newArrayList(
                    new TournamentResult("PokerStars", "1", DateTime.now().minusDays(8), 100, 80, 20, "Test tournament", 0, "EUR", 10, 5, ImmutableList.of()),
                    new TournamentResult("PokerStars", "2", DateTime.now().minusDays(7), 100, 80, 20, "Test tournament", 200, "EUR", 12, 1, ImmutableList.of()),
                    new TournamentResult("PokerStars", "3", DateTime.now().minusDays(6), 100, 80, 20, "Test tournament", 160, "EUR", 14, 2, ImmutableList.of()),
                    new TournamentResult("PokerStars", "4", DateTime.now().minusDays(5), 100, 80, 20, "Test tournament", 0, "EUR", 16, 6, ImmutableList.of()),
                    new TournamentResult("PokerStars", "5", DateTime.now().minusDays(4), 100, 80, 20, "Test tournament", 0, "EUR", 18, 8, ImmutableList.of()),
                    new TournamentResult("PokerStars", "6", DateTime.now().minusDays(3), 100, 80, 20, "Test tournament", 0, "EUR", 20, 10, ImmutableList.of()),
                    new TournamentResult("PokerStars", "7", DateTime.now().minusDays(2), 100, 80, 20, "Test tournament", 0, "EUR", 22, 9, ImmutableList.of()),
                    new TournamentResult("PokerStars", "8", DateTime.now().minusDays(1), 100, 80, 20, "Test tournament", 0, "EUR", 24, 24, ImmutableList.of())
            ));

            ChartPanel chartPanel = ChartPanels.createChartPanel(chart);
            chartPanel.setPreferredSize(new Dimension(80, 40));

            contentPanel.add(chartPanel);

            JFrame frame = new JFrame();
            frame.setContentPane(contentPanel);
            frame.pack();
            frame.setLocationRelativeTo(null);
            frame.setVisible(true);
        });
    }
}
