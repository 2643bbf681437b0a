/*
 * Builds a compact bar chart with one bar per tournament result, sized by net profit, together
 * with its tooltips. Bars are added in reverse list order, so the last result becomes column 0.
 * TournamentToolTipGenerator reverses that mapping to find the result for a hovered column, and
 * formatAmount renders its amounts. Axes, outline and backgrounds are hidden or transparent so
 * only the bars show. A demo method displays the chart with sample results.
 */
package com.ixmemex.evlador.gui.tournamentchart;

import com.ixmemex.evlador.gui.ChartUtils2;
import com.ixmemex.evlador.gui.sharkscopeui.ProfitChartFactory;
import com.ixmemex.evlador.sharkscope.SharkScopeTournamentResult;
import com.ixmemex.evlador.util.NumberFormats;
import com.ixmemex.evlador.tournament.WinLossBarRenderer;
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

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.CategoryToolTipGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.StandardBarPainter;
import org.jfree.chart.util.PublicCloneable;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.joda.time.DateTime;

public class TournamentChartFactory {

    /**
     * An empty list yields an empty dataset and a zero-length mins array.
     */
    public static JFreeChart createTournamentChart(List<SharkScopeTournamentResult> tournaments) {
        DefaultCategoryDataset dataset = new DefaultCategoryDataset();

        float[] mins = new float[tournaments.size()];

        int count = 0;
        // Walks the list from the end, so column order is the reverse of list order. mins is
        // filled in the same order, so mins[c] holds the profit drawn in column c.
        for (int i = tournaments.size() - 1; i >= 0; i--) {
            SharkScopeTournamentResult el = tournaments.get(i);

            // Net profit is the prize minus stake and rake, all in cents. A prize of 200 with
            // stake 80 and rake 20 gives 100, and a prize of 0 with the same costs gives -100.
            long profitInCents = el.getPrizeInCents() - (el.getStakeInCents() + el.getRakeInCents());
            // Each result's id becomes the column key under a single row key.
            // DefaultCategoryDataset replaces the value when a key pair repeats, so there is one
            // column per distinct id.
            dataset.setValue(profitInCents, "Id", el.getId());

            mins[count] = profitInCents;
            count++;
        }


        JFreeChart barChart = ChartFactory.createBarChart("", "Tournament", "Value", dataset, PlotOrientation.VERTICAL, false, true, false);

        CategoryPlot categoryPlot = barChart.getCategoryPlot();

        WinLossBarRenderer renderer = new WinLossBarRenderer(mins);
        // Caps each bar at 10% of the available width.
        renderer.setMaximumBarWidth(.10);
        renderer.setBarPainter(new StandardBarPainter());
        renderer.setShadowVisible(false);

        categoryPlot.setRenderer(renderer);

        categoryPlot.setOutlineVisible(false);
        NumberAxis numberAxis = ((NumberAxis) categoryPlot.getRangeAxis());
        numberAxis.setVisible(false);

        CategoryAxis categoryAxis = categoryPlot.getDomainAxis();
        categoryAxis.setVisible(false);

        renderer.setDefaultToolTipGenerator(new TournamentToolTipGenerator(tournaments));

        // Alpha 0 makes the chart and plot backgrounds fully transparent, so the surrounding
        // component shows through.
        Color clr = new Color(255, 255, 255, 0);
        barChart.setBackgroundPaint(clr);
        categoryPlot.setBackgroundPaint(clr);

        return barChart;
    }

    /**
     * Converts cents to units and drops decimals for whole amounts: 1500 becomes 15 with no
     * fraction digits, while 1550 becomes 15.5 using the currency format's own fraction settings.
     * ProfitChartFactory.currencySymbol first turns the currency code into a symbol.
     */
    private static String formatAmount(long amountInCents, String displayCurrency) {
        float value = 0;
        if (amountInCents != 0) {
            value = (float) amountInCents / 100;
        }

        String showAsNumber;
        if (value % 1 == 0) {
            NumberFormat format = NumberFormats.getCurrencyFormat(ProfitChartFactory.currencySymbol(displayCurrency));
            format.setMinimumFractionDigits(0);
            format.setMaximumFractionDigits(0);
            showAsNumber = format.format(value);
        } else {
            showAsNumber = NumberFormats.getCurrencyFormat(ProfitChartFactory.currencySymbol(displayCurrency)).format(value);
        }
        return showAsNumber;
    }

    /**
     * Holds the same list passed to createTournamentChart and maps columns back to its elements.
     */
    private static class TournamentToolTipGenerator implements CategoryToolTipGenerator, PublicCloneable {

        private final List<SharkScopeTournamentResult> tournaments;

        public TournamentToolTipGenerator(List<SharkScopeTournamentResult> tournaments) {
            this.tournaments = tournaments;
        }

        @Override
        public String generateToolTip(CategoryDataset dataset, int row, int column) {
            // Undoes the reversed column order: with 8 results, column 0 reads element 7 and
            // column 7 reads element 0.
            SharkScopeTournamentResult el = tournaments.get(tournaments.size() - column - 1);

            // Produces text of the form stake+rake position/entrants profit. Stake, rake and
            // profit go through formatAmount, while position and entrants use the integer format.
            String pattern = "{0}+{1} {2}/{3} {4}";
            String stake = formatAmount(el.getStakeInCents(), el.getCurrency());
            String rake = formatAmount(el.getRakeInCents(), el.getCurrency());
            String profit = formatAmount((el.getPrizeInCents() - (el.getStakeInCents() + el.getRakeInCents())), el.getCurrency());
            String position = NumberFormats.getIntegerDashFormat().format(el.getPosition());
            String totalEntrants = NumberFormats.getIntegerDashFormat().format(el.getTotalEntrants());
            return MessageFormat.format(pattern, stake, rake, position, totalEntrants, profit);
        }

        @Override
        public Object clone() {
            try {
                return super.clone();
            } catch (Throwable throwable) {
                throw rethrow(throwable);
            }
        }

        // rethrows any throwable without declaring it
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            // The cast to T is unchecked and erased, so the original throwable propagates
            // unchanged. The RuntimeException return type only exists so callers can write throw
            // rethrow(...).
            throw (T) thrown;
        }
    }

    /**
     * Opens a frame on the Swing event thread that shows the chart for eight sample results in an
     * 80 by 40 panel.
     */
    public static void showDemoWindow(String[] args) {

        SwingUtilities.invokeLater(() -> {
            JPanel pn = new JPanel();
            SharkScopeTournamentResult t1 = new SharkScopeTournamentResult("PokerStars", "1",
                    DateTime.now().minusDays(8), 100, 80, 20, "Test tournament", 0, "EUR", 10, 5, ImmutableList.of());
            SharkScopeTournamentResult t2 = new SharkScopeTournamentResult("PokerStars", "2",
                    DateTime.now().minusDays(7), 100, 80, 20, "Test tournament", 200, "EUR", 12, 1, ImmutableList.of());
            SharkScopeTournamentResult t3 = new SharkScopeTournamentResult("PokerStars", "3",
                    DateTime.now().minusDays(6), 100, 80, 20, "Test tournament", 160, "EUR", 14, 2, ImmutableList.of());
            SharkScopeTournamentResult t4 = new SharkScopeTournamentResult("PokerStars", "4",
                    DateTime.now().minusDays(5), 100, 80, 20, "Test tournament", 0, "EUR", 16, 6, ImmutableList.of());
            SharkScopeTournamentResult t5 = new SharkScopeTournamentResult("PokerStars", "5",
                    DateTime.now().minusDays(4), 100, 80, 20, "Test tournament", 0, "EUR", 18, 8, ImmutableList.of());
            SharkScopeTournamentResult t6 = new SharkScopeTournamentResult("PokerStars", "6",
                    DateTime.now().minusDays(3), 100, 80, 20, "Test tournament", 0, "EUR", 20, 10, ImmutableList.of());
            SharkScopeTournamentResult t7 = new SharkScopeTournamentResult("PokerStars", "7",
                    DateTime.now().minusDays(2), 100, 80, 20, "Test tournament", 0, "EUR", 22, 9, ImmutableList.of());
            SharkScopeTournamentResult t8 = new SharkScopeTournamentResult("PokerStars", "8",
                    DateTime.now().minusDays(1), 100, 80, 20, "Test tournament", 0, "EUR", 24, 24, ImmutableList.of());
            JFreeChart tournamentChart = createTournamentChart(Lists.newArrayList(t1, t2, t3, t4, t5, t6, t7, t8));
            ChartPanel chartPanel = ChartUtils2.createChartPanel(tournamentChart);
            chartPanel.setPreferredSize(new Dimension(80, 40));
            pn.add(chartPanel);
            JFrame f = new JFrame();
            f.setContentPane(pn);
            f.pack();
            f.setLocationRelativeTo(null);
            f.setVisible(true);
                }
        );
    }
}
