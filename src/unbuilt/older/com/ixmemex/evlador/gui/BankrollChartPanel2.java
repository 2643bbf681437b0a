/*
 * Panel that shows a tournament bankroll line chart, with a trendline checkbox, a summary label
 * and chart options above it. It starts with an empty chart. Each setChartData call, and each
 * toggle of the checkbox, goes through updateChart, which builds a new dataset and a new
 * JFreeChart from the stored ChartData. The trendline choice is read from and written to user
 * preferences, so it carries over between sessions.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.chart.BankrollTournamentChart;
import com.ixmemex.evlador.chart.ChartData;
import com.ixmemex.evlador.chart.ChartMenuFactory;
import com.ixmemex.evlador.gui.layout.BoxBuilder;
import com.ixmemex.evlador.gui.layout.HintLabel;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.Messages2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.data.xy.DefaultXYDataset;

public class BankrollChartPanel2 {

    private final ChartPanel chartPanel;
    private final JPanel panel;

    /**
     * Initialized from preferences, and kept in step with the checkbox by its action so
     * updateChart knows whether to add the trend series.
     */
    private boolean includeTrendline = Preferences.getBoolean(UserDefaults.TOURNAMENT_BANKROLL_INCLUDE_TRENDLINE);

    private final JLabel summaryLabel;
    /**
     * Null until setChartData is called; updateChart does nothing while it is null.
     */
    private ChartData chartData;

    public BankrollChartPanel2() {
        // An empty dataset gives the panel a blank chart until data arrives.
        chartPanel = ChartPanels.createChartPanel(BankrollTournamentChart.createChart(new DefaultXYDataset(), false));
        chartPanel.setBackground(Color.WHITE);

        panel = new JPanel(new BorderLayout());
        JComponent optionsPanel = ChartMenuFactory.createOptionsPanel(chartPanel);
        summaryLabel = HintLabel.createHintLabel();
        JCheckBox trendlineCheckBox = createTrendlineCheckBox();
        Box box = BoxBuilder.createHorizontal().
                addHorizontalStrut(10).
                add(trendlineCheckBox).
                addHorizontalStrut(10).
                add(summaryLabel).
                addHorizontalGlue().
                add(optionsPanel).
                addHorizontalStrut(10).
                getBox();
        panel.add(box, BorderLayout.NORTH);
        panel.setBackground(Color.WHITE);
        panel.add(chartPanel);
    }

    @NotNull
    private JCheckBox createTrendlineCheckBox() {
        // Stores the new state in the field and in preferences before redrawing, so updateChart
        // reads the new value.
        JCheckBox trendlineCheckBox = new JCheckBox(new AbstractAction(Messages2.getMessage("bankrollchart.trendline")) {
            public void actionPerformed(ActionEvent actionEvent) {
                includeTrendline = ((JCheckBox) actionEvent.getSource()).isSelected();
                Preferences.setBoolean(UserDefaults.TOURNAMENT_BANKROLL_INCLUDE_TRENDLINE, includeTrendline);
                updateChart();
            }
        });
        // The initial checked state comes from the same preference as includeTrendline, so the box
        // and the field agree from the start.
        trendlineCheckBox.setSelected(Preferences.getBoolean(UserDefaults.TOURNAMENT_BANKROLL_INCLUDE_TRENDLINE));
        trendlineCheckBox.setOpaque(false);
        return trendlineCheckBox;
    }

    public JPanel getPanel() {
        return panel;
    }

    public void setSummaryText(String summaryText) {
        summaryLabel.setText(summaryText);
    }

    /**
     * Until this is called, toggling the trendline checkbox only stores the choice and the chart
     * stays empty.
     */
    public void setChartData(ChartData chartData) {
        this.chartData = chartData;
        updateChart();
    }

    /**
     * Builds a new chart on each call instead of changing the old dataset. The trend series is
     * added only when enabled, and the same flag goes to createChart.
     */
    private void updateChart() {
        if (chartData == null) {
            return;
        }
        DefaultXYDataset dataset = new DefaultXYDataset();
        dataset.addSeries("TotalWinnings", chartData.getSeriesData());
        if (includeTrendline) {
            dataset.addSeries("Trendline", chartData.getTrendlineData());
        }

        final JFreeChart chart = BankrollTournamentChart.createChart(dataset, includeTrendline);
        chartPanel.setChart(chart);
    }
}
