/*
 * Shows bankroll data as a chart panel with a toolbar above it holding a trendline checkbox, a
 * status label and a chart menu button. The constructor builds everything around an empty
 * placeholder chart. Callers embed the result of getPanel and later push results in through
 * setBankrollData and setStatus. Every redraw goes through updateChart, which does nothing until
 * data has been set. The checkbox flips the shared includeTrendline flag, saves it to the
 * preferences and redraws from the data already held, so toggling needs no new query.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.chart.BankrollChart;
import com.ixmemex.evlador.chart.BankrollData;
import com.ixmemex.evlador.gui.charts.ChartMenus;
import com.ixmemex.evlador.gui.toolbar.BoxBuilder;
import com.ixmemex.evlador.gui.toolbar.ToolbarLabel;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;
import com.ixmemex.evlador.ThemeManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.annotation.marker.UiComponentMarker;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.data.xy.DefaultXYDataset;

/**
 * Owns the bankroll chart panel with its trendline toggle, status label and menu button.
 */
public class BankrollChartPanel2 {

    /**
     * Read once when the panel is built, so a later theme switch does not recolour this panel.
     */
    private final boolean darkMode = ThemeManager.getInstance().isNightViewMode();
    private final ChartPanel chartPanel;
    private final JPanel panel;
    private final JLabel statusLabel;
    /**
     * Field initializers run before the constructor body, so the flag already holds the saved
     * choice when the checkbox is built; the checkbox reads the same preference key, which keeps
     * the box and the flag in agreement from the start.
     */
    private boolean includeTrendline = Preferences.getBoolean(UserDefaults.TOURNAMENT_BANKROLL_INCLUDE_TRENDLINE);
    private BankrollData bankrollData;

    public BankrollChartPanel2() {
        // Empty dataset and no trendline, so the panel shows a blank chart until the first
        // setBankrollData call.
        final JFreeChart chart = BankrollChart.createBankrollChart(new DefaultXYDataset(), false);
        chartPanel = ChartUtils2.createChartPanel(chart);
        chartPanel.setBackground(darkMode ? AppConstants.DARK_BACKGROUND : Color.WHITE);

        panel = new JPanel(new BorderLayout());

        final JComponent menuButton = ChartMenus.createMenuButton(chartPanel);

        statusLabel = ToolbarLabel.createLabel();

        final JCheckBox checkBox = createTrendlineCheckBox();

        // The glue soaks up the spare width, which pushes the menu button to the right edge while
        // the checkbox and status label stay on the left, with 10-pixel gaps at both ends.
        final Box toolbar = BoxBuilder.create().addSpace(10).add(checkBox).addSpace(10).add(statusLabel).addGlue().add(menuButton).addSpace(10).build();
        if (darkMode) {
            ThemeManager.getInstance().applyTheme(toolbar);
            ThemeManager.getInstance().applyTheme(statusLabel);
        }

        panel.add(toolbar, BorderLayout.NORTH);
        panel.setBackground(darkMode ? AppConstants.DARK_BACKGROUND : Color.WHITE);
        // With no constraint, BorderLayout places the chart in CENTER, so it fills all the space
        // below the toolbar.
        panel.add(chartPanel);
    }

    @UiComponentMarker
    private JCheckBox createTrendlineCheckBox() {
        final JCheckBox checkBox = new JCheckBox(new AbstractAction(Translations.get("bankrollchart.trendline")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The selection is read from the event's source checkbox and saved, so the next
                // panel built starts with the same choice; updateChart then redraws only if data
                // is present.
                includeTrendline = ((JCheckBox) e.getSource()).isSelected();
                Preferences.setBoolean(UserDefaults.TOURNAMENT_BANKROLL_INCLUDE_TRENDLINE, includeTrendline);
                updateChart();
            }
        });
        checkBox.setSelected(Preferences.getBoolean(UserDefaults.TOURNAMENT_BANKROLL_INCLUDE_TRENDLINE));
        // Not opaque, so the toolbar background shows through, including the dark theme
        // background.
        checkBox.setOpaque(false);
        return checkBox;
    }

    public JPanel getPanel() {
        return panel;
    }

    public void setStatus(String text) {
        statusLabel.setText(text);
    }

    /**
     * Replaces any earlier data and redraws at once with the current trendline setting.
     */
    public void setBankrollData(BankrollData bankrollData) {
        this.bankrollData = bankrollData;
        updateChart();
    }

    /**
     * Rebuilds the whole chart, not only its dataset, because the chart's styling depends on
     * whether the trendline is included. Does nothing until bankroll data has been set.
     */
    private void updateChart() {
        if (bankrollData == null) {
            return;
        }
        // A fresh dataset on each call means a series turned off earlier cannot linger; the
        // winnings series is always added first and the trendline only when the flag is set.
        final DefaultXYDataset dataset = new DefaultXYDataset();
        dataset.addSeries("TotalWinnings", bankrollData.getWinningsSeries());
        if (includeTrendline) {
            dataset.addSeries("Trendline", bankrollData.getTrendlineSeries());
        }
        final JFreeChart chart = BankrollChart.createBankrollChart(dataset, includeTrendline);
        chartPanel.setChart(chart);
    }
}
