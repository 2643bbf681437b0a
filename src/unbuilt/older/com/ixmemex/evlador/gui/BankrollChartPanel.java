/*
 * Builds a panel with a row of option checkboxes, a status label and a chart options panel above a
 * JFreeChart chart. The chart is drawn from one of two SeatMapper sources. Three display flags
 * start from Preferences; each checkbox writes its flag back and redraws. Callers set the data
 * with setPrimaryData or setSecondaryData and then call refresh. updateChart uses the secondary
 * data when amounts are shown in BBs and the primary data otherwise, and replaces the whole chart
 * on each redraw.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.chart.BankrollHandsChart;
import com.ixmemex.evlador.chart.ChartMenuFactory;
import com.ixmemex.evlador.chart.SeatMapper;
import com.ixmemex.evlador.gui.layout.BoxBuilder;
import com.ixmemex.evlador.gui.layout.HintLabel;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.Messages2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.data.xy.DefaultXYDataset;

public class BankrollChartPanel {

    private final ChartPanel chartPanel;

    private final JPanel panel;
    /**
     * Field initializers run before the constructor, so the flags match the checkboxes, which read
     * the same preference keys.
     */
    private boolean showShowdownWinnings = Preferences.getBoolean(UserDefaults.RINGGAME_BANKROLL_INCLUDE_SHOWDOWN_WINNINGS);
    private boolean showTrendline = Preferences.getBoolean(UserDefaults.RINGGAME_BANKROLL_INCLUDE_TRENDLINE);
    private boolean showInBbs = Preferences.getBoolean(UserDefaults.RINGGAME_BANKROLL_SHOW_IN_BBS);

    private SeatMapper primaryData;
    private SeatMapper secondaryData;
    private SeatMapper activeData;
    private final JLabel statusLabel;

    public BankrollChartPanel() {
        // An empty dataset with every option off gives the panel a chart to show before any data
        // arrives.
        final JFreeChart initialChart = BankrollHandsChart.createChart(new DefaultXYDataset(), false, false,
                                                                       false);
        chartPanel = ChartPanels.createChartPanel(initialChart);
        chartPanel.setBackground(Color.WHITE);

        panel = new JPanel(new BorderLayout());

        JComponent optionsPanel = ChartMenuFactory.createOptionsPanel(chartPanel);
        final JCheckBox includeShowdown = createShowdownCheckBox();
        final JCheckBox includeTrendline = createTrendlineCheckBox();
        // This local holds the checkbox; the boolean field of the same name is what updateChart
        // reads.
        final JCheckBox showInBbs = createShowInBbsCheckBox();
        statusLabel = HintLabel.createHintLabel();
        final JComponent top = BoxBuilder
                .createHorizontal()
                .addHorizontalStrut(10)
                .add(includeShowdown)
                .add(includeTrendline)
                .addHorizontalStrut(10)
                .add(showInBbs)
                .addHorizontalStrut(10)
                .add(statusLabel)
                .addHorizontalGlue()
                .add(optionsPanel)
                .addHorizontalStrut(10)
                .getBox();
        panel.add(top, BorderLayout.NORTH);
        panel.setBackground(Color.WHITE);
        // With no constraint, BorderLayout puts the chart in the center below the option row.
        panel.add(chartPanel);
    }

    @NotNull
    private JCheckBox createShowdownCheckBox() {
        final JCheckBox showShowdown = new JCheckBox(new AbstractAction(Messages2.getMessage("bankrollchart.showdownwinnings")) {
            public void actionPerformed(ActionEvent e) {
                // The checkbox has already toggled when its action fires, so isSelected gives the
                // new state.
                showShowdownWinnings = ((JCheckBox) e.getSource()).isSelected();
                Preferences.setBoolean(UserDefaults.RINGGAME_BANKROLL_INCLUDE_SHOWDOWN_WINNINGS, showShowdownWinnings);
                updateChart();
            }
        });
        showShowdown.setSelected(Preferences.getBoolean(UserDefaults.RINGGAME_BANKROLL_INCLUDE_SHOWDOWN_WINNINGS));
        showShowdown.setOpaque(false);
        return showShowdown;
    }

    @NotNull
    private JCheckBox createTrendlineCheckBox() {
        final JCheckBox showTrendlineCheckbox = new JCheckBox(new AbstractAction(Messages2.getMessage("bankrollchart.trendline")) {
            public void actionPerformed(ActionEvent e) {
                showTrendline = ((JCheckBox) e.getSource()).isSelected();
                Preferences.setBoolean(UserDefaults.RINGGAME_BANKROLL_INCLUDE_TRENDLINE, showTrendline);
                updateChart();
            }
        });
        showTrendlineCheckbox.setSelected(Preferences.getBoolean(UserDefaults.RINGGAME_BANKROLL_INCLUDE_TRENDLINE));
        showTrendlineCheckbox.setOpaque(false);
        return showTrendlineCheckbox;
    }

    @NotNull
    private JCheckBox createShowInBbsCheckBox() {
        final JCheckBox showTrendlineCheckbox = new JCheckBox(new AbstractAction(Messages2.getMessage("bankrollchart.showinbbs")) {
            public void actionPerformed(ActionEvent e) {
                showInBbs = ((JCheckBox) e.getSource()).isSelected();
                Preferences.setBoolean(UserDefaults.RINGGAME_BANKROLL_SHOW_IN_BBS, showInBbs);
                updateChart();
            }
        });
        showTrendlineCheckbox.setSelected(Preferences.getBoolean(UserDefaults.RINGGAME_BANKROLL_SHOW_IN_BBS));
        showTrendlineCheckbox.setOpaque(false);
        return showTrendlineCheckbox;
    }

    public JPanel getPanel() {
        return panel;
    }

    /**
     * The setters do not redraw; call refresh after setting data.
     */
    public void setPrimaryData(SeatMapper myBankrollData) {
        this.primaryData = myBankrollData;
    }

    public void setSecondaryData(SeatMapper myBankrollData) {
        this.secondaryData = myBankrollData;
    }

    public void refresh() {
        updateChart();
    }

    /**
     * If the selected source is null, the method returns and the previous chart stays on screen.
     * Example: BBs is on but no secondary data has been set.
     */
    private void updateChart() {
        if (showInBbs) {
            activeData = secondaryData;
        } else {
            activeData = primaryData;
        }
        if (activeData == null) {
            return;
        }
        final DefaultXYDataset chartDataset = new DefaultXYDataset();
        // The series order depends on the flags: total is series 0, the showdown pair are 1 and 2
        // when enabled, and the trendline follows. So with only the trendline on it is series 1,
        // and with both options on it is series 3.
        chartDataset.addSeries("TotalWinnings", activeData.getTotalWinnings());

        if (showShowdownWinnings) {
            chartDataset.addSeries("ShowdownWinnings", activeData.getShowdownWinnings());
            chartDataset.addSeries("NonShowdownWinnings", activeData.getNonShowdownWinnings());
        }

        if (showTrendline) {
            chartDataset.addSeries("Trendline", activeData.getTrendline());
        }

        final JFreeChart chart = BankrollHandsChart.createChart(chartDataset, showShowdownWinnings, showTrendline,
                                                                showInBbs);
        chartPanel.setChart(chart);
    }

    public void setStatusText(String text) {
        statusLabel.setText(text);
    }

    /**
     * Lets callers know which data source, and therefore which units, the chart currently shows.
     */
    public boolean isShowInBbs() {
        return showInBbs;
    }

}
