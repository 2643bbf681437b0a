/*
 * Wraps an all-in equity chart in a white panel whose top row holds the unit toggles, a status
 * hint label and the export options. The constructor draws the chart with no data.
 * setChartSettings stores the data and calls refreshChart, which rebuilds the chart using the unit
 * that unit() picks. A toggle click updates showInBigBlinds, saves it as a preference and rebuilds
 * the chart, so every redraw depends on the stored data and the current unit flag together. If a
 * rebuild fails, the previous chart stays on screen.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.chart.AllInEquityChartBuilder;
import com.ixmemex.evlador.chart.AllInEquityData;
import com.ixmemex.evlador.chart.AllInEquityUnit;
import com.ixmemex.evlador.chart.ChartMenuFactory;
import com.ixmemex.evlador.gui.layout.BoxBuilder;
import com.ixmemex.evlador.gui.layout.HintLabel;
import com.ixmemex.evlador.gui.layout.SegmentedButtons;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.ErrorReporter;
import com.ixmemex.evlador.util.ExceptionUtil;
import com.evlador.parser.model.TableType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;

/**
 * All-in equity chart with a big-blinds or money toggle and a chart export menu.
 */
public class EquityChartPanel {

    private final ChartPanel chartPanel;
    private final JPanel panel;
    /**
     * Fixed at construction. It decides whether the second toggle reads as chips or money, and
     * which table type unit() passes.
     */
    private final boolean tournamentMode;
    /**
     * Starts from the stored preference, and toggling writes it back.
     */
    private boolean showInBigBlinds = Preferences.getBoolean(UserDefaults.SHOW_ALL_IN_EQUITY_CHART_IN_BIG_BLINDS);
    private final JLabel statusLabel;
    /**
     * Stays null until setChartSettings is called. A refreshChart before then rebuilds with null
     * data, just as the constructor does.
     */
    private AllInEquityData chartSettings;

    public EquityChartPanel(boolean tournamentMode) {
        this.tournamentMode = tournamentMode;

        // Drawn at first with null data, before setChartSettings provides series.
        JFreeChart chart = AllInEquityChartBuilder.createAllInEquityChart(null, unit());

        chartPanel = ChartPanels.createChartPanel(chart);
        chartPanel.setBackground(Color.WHITE);

        panel = new JPanel(new BorderLayout());

        JComponent exportPanel = ChartMenuFactory.createOptionsPanel(chartPanel);
        // The current flag is passed in so that the toggle matching the stored preference starts
        // out selected.
        JComponent optionsPanel = createOptionsPanel(this, tournamentMode, showInBigBlinds);

        statusLabel = HintLabel.createHintLabel();
        // From left to right: a 10-pixel margin, the toggles, the status label, then glue that
        // pushes the export menu to the right edge, then another 10-pixel margin.
        Box clampedBox = BoxBuilder.createHorizontal()
                .addRigidArea(10, 0)
                .add(optionsPanel)
                .addHorizontalStrut(10)
                .add(statusLabel)
                .addHorizontalGlue()
                .add(exportPanel)
                .addRigidArea(10, 0).getBox();
        panel.add(clampedBox, BorderLayout.NORTH);
        panel.add(chartPanel, BorderLayout.CENTER);
        panel.setBackground(Color.WHITE);
    }

    /**
     * The parameters shadow the fields of the same names. owner is the panel whose
     * setShowInBigBlinds each toggle action calls.
     */
    private JComponent createOptionsPanel(final EquityChartPanel owner, boolean tournamentMode, boolean showInBigBlinds) {
        final ButtonGroup buttonGroup = new ButtonGroup();

        String dollarString;
        if (tournamentMode) {
            dollarString = Messages2.getMessage("allinequitychart.showintournamentchips");
        } else {
            String currencySymbol = Preferences.getString(UserDefaults.CURRENCY_SYMBOL);
            // The currency symbol saved in preferences is inserted as an argument into the money
            // label.
            dollarString = Messages2.getMessage("allinequitychart.showindollars", currencySymbol);
        }

        List<AbstractButton> buttons = SegmentedButtons.createSegmentedToggles(buttonGroup,
                new AbstractAction(Messages2.getMessage("allinequitychart.showinbb")) {
                    public void actionPerformed(ActionEvent e) {
                        owner.setShowInBigBlinds(true);
                    }
                },
                new AbstractAction(dollarString) {
                    public void actionPerformed(ActionEvent e) {
                        owner.setShowInBigBlinds(false);
                    }
                }
        );

        // Index 0 is big blinds and index 1 is money or chips, matching the order the toggles are
        // created in.
        buttons.get(showInBigBlinds ? 0 : 1).setSelected(true);
        JComponent toggles = SegmentedButtons.toBox(buttons);
        toggles.setBorder(BorderFactory.createEmptyBorder(3, 0, 1, 2));
        return toggles;
    }

    public ChartPanel getChartPanel() {
        return chartPanel;
    }

    public JPanel getPanel() {
        return panel;
    }

    /**
     * The field is set before refreshChart so that unit() sees the new choice. The preference is
     * saved even if the rebuild then fails.
     */
    private void setShowInBigBlinds(boolean showInBigBlinds) {
        this.showInBigBlinds = showInBigBlinds;
        Preferences.setBoolean(UserDefaults.SHOW_ALL_IN_EQUITY_CHART_IN_BIG_BLINDS, showInBigBlinds);
        refreshChart();
    }

    /**
     * Rebuilds the chart from the latest settings; on failure the old chart stays.
     */
    public void refreshChart() {
        try {
            JFreeChart chart = AllInEquityChartBuilder.createAllInEquityChart(chartSettings, unit());
            // Reached only when the build succeeds, so a failed build never replaces the displayed
            // chart.
            chartPanel.setChart(chart);
        } catch (Exception e) {
            // Errors whose message contains "finite" get a warning dialog; all other errors are
            // reported.
            if (ExceptionUtil.containsFinite(e.getMessage())) {
                DialogUtils.showWarningDialog(Launcher.getInstance().getMainFrame(),
                        Messages2.getMessage("allinequitychart.infinite.error"),
                        "",
                        Messages2.getMessage("button.ok")
                );
            } else {
                ErrorReporter.report(e);
            }
        }
    }

    /**
     * Big blinds, or else chips in tournament mode and money otherwise.
     */
    private AllInEquityUnit unit() {
        // The flag and its negation go in as two arguments, so exactly one of them is true. For
        // example, tournament mode with big blinds off gives TOURNAMENTS, false, true.
        return AllInEquityUnit.forTable(tournamentMode ? TableType.TOURNAMENTS : TableType.RING_GAMES, showInBigBlinds, !showInBigBlinds);
    }

    public void setStatusText(String text) {
        statusLabel.setText(text);
    }

    public void setChartSettings(AllInEquityData chartSettings) {
        this.chartSettings = chartSettings;
        refreshChart();
    }
}
