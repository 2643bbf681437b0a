/*
 * Builds a bankroll panel with a toolbar above a JFreeChart, where the toolbar holds three option
 * checkboxes, a status label and a chart menu button. The three option flags are read from
 * Preferences at construction, and each checkbox writes its flag back and redraws on every toggle.
 * Callers hand over a money series and a BB/s series through setSeries and setBbsSeries. Nothing
 * is drawn from them until refresh or a checkbox calls updateChart, which picks one series by
 * showInBbs and replaces the chart.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.ThemeManager;
import com.ixmemex.evlador.chart.BankrollChartFactory2;
import com.ixmemex.evlador.chart.ChartData;
import com.ixmemex.evlador.gui.charts.ChartMenus;
import com.ixmemex.evlador.gui.toolbar.BoxBuilder;
import com.ixmemex.evlador.gui.toolbar.ToolbarLabel;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;

import java.awt.BorderLayout;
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

public class BankrollChartPanel {

    private final boolean darkMode;
    private final ChartPanel chartPanel;
    private final JPanel panel;
    private boolean includeShowdownWinnings;
    private boolean includeTrendline;
    private boolean showInBbs;
    private ChartData normalSeries;
    private ChartData bbsSeries;
    /**
     * Reassigned on every updateChart call and read only there; it holds whichever of the two
     * series was last chosen.
     */
    private ChartData activeSeries;
    private final JLabel statusLabel;

    public BankrollChartPanel() {
        darkMode = ThemeManager.getInstance().isNightViewMode();
        includeShowdownWinnings = Preferences.getBoolean(UserDefaults.RINGGAME_BANKROLL_INCLUDE_SHOWDOWN_WINNINGS);
        includeTrendline = Preferences.getBoolean(UserDefaults.RINGGAME_BANKROLL_INCLUDE_TRENDLINE);
        showInBbs = Preferences.getBoolean(UserDefaults.RINGGAME_BANKROLL_SHOW_IN_BBS);
        // Starts with an empty dataset and every flag false, so the panel shows an empty chart
        // until updateChart installs a real one.
        final JFreeChart chart = BankrollChartFactory2.createChart(
                new DefaultXYDataset(), false, false, false);
        chartPanel = ChartUtils2.createChartPanel(chart);
        chartPanel.setBackground(!darkMode ? java.awt.Color.WHITE : AppConstants.DARK_BACKGROUND);

        panel = new JPanel(new BorderLayout());

        JComponent menuButton = ChartMenus.createMenuButton(chartPanel);

        final JCheckBox showdownCheckBox = createShowdownCheckBox();
        final JCheckBox trendlineCheckBox = createTrendlineCheckBox();
        final JCheckBox showInBbsCheckBox = createShowInBbsCheckBox();

        statusLabel = ToolbarLabel.createLabel();

        Box bar = BoxBuilder.horizontal()
                .addStrut(10).add(showdownCheckBox).add(trendlineCheckBox).addStrut(10).add(showInBbsCheckBox).addStrut(10).add(statusLabel)
                .addHorizontalGlue().add(menuButton).addStrut(10).build();
        // The theme is applied only in dark mode; in light mode the toolbar keeps its default
        // look.
        if (darkMode) {
            ThemeManager.getInstance().applyTheme(bar);
            ThemeManager.getInstance().applyTheme(statusLabel);
        }
        panel.add(bar, BorderLayout.NORTH);
        panel.setBackground(!darkMode ? java.awt.Color.WHITE : AppConstants.DARK_BACKGROUND);
        // Added with no constraint, so BorderLayout puts the chart in CENTER and it takes all
        // space below the toolbar.
        panel.add(chartPanel);
    }

    @NotNull
    private JCheckBox createShowdownCheckBox() {
        JCheckBox cb = new JCheckBox(new AbstractAction(Translations.translate("bankrollchart.showdownwinnings")) {
            @Override
            public void actionPerformed(ActionEvent event) {
                // The field is updated before updateChart runs, so the redraw already uses the new
                // state; the preference is saved before the redraw as well.
                includeShowdownWinnings = ((JCheckBox) event.getSource()).isSelected();
                Preferences.setBoolean(UserDefaults.RINGGAME_BANKROLL_INCLUDE_SHOWDOWN_WINNINGS, includeShowdownWinnings);
                updateChart();
            }
        });
        // Uses the same preference the constructor copied into the field, so the box and the flag
        // start out matching; setSelected does not fire the action, so nothing is saved or redrawn
        // here.
        cb.setSelected(Preferences.getBoolean(UserDefaults.RINGGAME_BANKROLL_INCLUDE_SHOWDOWN_WINNINGS));
        // Left transparent so the toolbar background, themed in dark mode, shows behind the box.
        cb.setOpaque(false);
        return cb;
    }

    @NotNull
    private JCheckBox createTrendlineCheckBox() {
        JCheckBox cb = new JCheckBox(new AbstractAction(Translations.translate("bankrollchart.trendline")) {
            @Override
            public void actionPerformed(ActionEvent event) {
                includeTrendline = ((JCheckBox) event.getSource()).isSelected();
                Preferences.setBoolean(UserDefaults.RINGGAME_BANKROLL_INCLUDE_TRENDLINE, includeTrendline);
                updateChart();
            }
        });
        cb.setSelected(Preferences.getBoolean(UserDefaults.RINGGAME_BANKROLL_INCLUDE_TRENDLINE));
        cb.setOpaque(false);
        return cb;
    }

    @NotNull
    private JCheckBox createShowInBbsCheckBox() {
        JCheckBox cb = new JCheckBox(new AbstractAction(Translations.translate("bankrollchart.showinbbs")) {
            @Override
            public void actionPerformed(ActionEvent event) {
                showInBbs = ((JCheckBox) event.getSource()).isSelected();
                Preferences.setBoolean(UserDefaults.RINGGAME_BANKROLL_SHOW_IN_BBS, showInBbs);
                updateChart();
            }
        });
        cb.setSelected(Preferences.getBoolean(UserDefaults.RINGGAME_BANKROLL_SHOW_IN_BBS));
        cb.setOpaque(false);
        return cb;
    }

    public JPanel getPanel() {
        return panel;
    }

    /** Set the default chart data (normal money units). */
    public void setSeries(ChartData series) {
        // Only stores the data; call refresh to draw it.
        normalSeries = series;
    }

    /** Set the BB/s chart data. */
    public void setBbsSeries(ChartData series) {
        bbsSeries = series;
    }

    /** Redraw the chart. */
    public void refresh() {
        updateChart();
    }

    private void updateChart() {
        // If the chosen series has not been set, for example BB/s is on but only setSeries was
        // called, the method returns and the previous chart stays on screen.
        activeSeries = showInBbs ? bbsSeries : normalSeries;
        if (activeSeries == null) {
            return;
        }
        final DefaultXYDataset ds = new DefaultXYDataset();
        // DefaultXYDataset numbers series in the order they are added, so TotalWinnings is always
        // series 0 and the optional series follow it.
        ds.addSeries("TotalWinnings", activeSeries.getTotalWinnings());
        if (includeShowdownWinnings) {
            ds.addSeries("ShowdownWinnings", activeSeries.getShowdownWinnings());
            ds.addSeries("NonShowdownWinnings", activeSeries.getNonShowdownWinnings());
        }
        if (includeTrendline) {
            ds.addSeries("Trendline", activeSeries.getTrendline());
        }
        // A new chart is built on each update and receives the same flags that shaped the dataset,
        // so the factory knows which series are present.
        final JFreeChart chart = BankrollChartFactory2.createChart(ds, includeShowdownWinnings, includeTrendline, showInBbs);
        chartPanel.setChart(chart);
    }

    /** Sets the text of the status label. */
    public void setStatus(final String message) {
        statusLabel.setText(message);
    }

    /** Returns true if the chart is currently showing BB/s values. */
    public boolean isShowInBbs() {
        return showInBbs;
    }
}
