/*
 * Shows a JFreeChart of all-in equity data under a toolbar with a two-button unit selector, a
 * status label and the chart menu button. The constructor builds the chart with no data in the
 * unit that resolveUnit derives from preferences. Data arrives later through setChartData, which
 * stores it and rebuilds. A unit button writes a preference, re-resolves the unit and rebuilds
 * from the stored data, so the choice carries over to later instances. Every rebuild creates a new
 * chart, themes it and swaps it into the same ChartPanel.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.ThemeManager;
import com.ixmemex.evlador.chart.AllInEquityChartBuilder;
import com.ixmemex.evlador.chart.AllInEquityData;
import com.ixmemex.evlador.chart.AllInEquityUnit;
import com.ixmemex.evlador.gui.charts.ChartMenus;
import com.ixmemex.evlador.gui.toolbar.BoxBuilder;
import com.ixmemex.evlador.gui.toolbar.SegmentedButtons;
import com.ixmemex.evlador.gui.toolbar.ToolbarLabel;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;
import com.ixmemex.evlador.util.ExceptionUtil;
import com.ixmemex.evlador.util.ErrorReporter;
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

public class AllInEquityChart {

    /**
     * Read once when the object is built, so the toolbar and panel colours follow the theme that
     * was active at construction.
     */
    private final boolean nightView = ThemeManager.getInstance().isNightViewMode();
    private final ChartPanel chartPanel;
    private final JPanel panel;
    private final TableType tableType;

    /**
     * The current unit for every rebuild; after construction only toggleUnit changes it.
     */
    private AllInEquityUnit unit;
    private final JLabel statusLabel;
    /**
     * Null until setChartData is first called; refreshChart passes it to the builder either way.
     */
    private AllInEquityData chartData;

    public AllInEquityChart(TableType tableType) {
        this.tableType = tableType;
        unit = resolveUnit(tableType);
        // Built with null data so the panel and its menu exist before any hands are loaded.
        final JFreeChart chart = AllInEquityChartBuilder.createAllInEquityChart(null, unit);
        ThemeManager.getInstance().applyThemeToChart(chart);
        chartPanel = ChartUtils2.createChartPanel(chart);
        chartPanel.setBackground(nightView ? AppConstants.NIGHT_VIEW_BACKGROUND : Color.WHITE);
        panel = new JPanel(new BorderLayout());

        final JComponent menuButton = ChartMenus.createMenuButton(chartPanel);
        // createUnitSelector reads tableType, so tableType must be assigned earlier in the
        // constructor.
        final JComponent unitSelector = createUnitSelector(this, unit);
        statusLabel = ToolbarLabel.createLabel();
        if (nightView) {
            statusLabel.setBackground(AppConstants.NIGHT_VIEW_BACKGROUND);
            statusLabel.setForeground(AppConstants.NIGHT_VIEW_FOREGROUND);
            unitSelector.setBackground(AppConstants.NIGHT_VIEW_BACKGROUND);
            unitSelector.setForeground(AppConstants.NIGHT_VIEW_FOREGROUND);
        }

        // Ten-pixel margins at both ends; the glue pushes the menu button to the right edge while
        // the selector and status stay on the left.
        final Box box = BoxBuilder.create().addRigidArea(10, 0).add(unitSelector).addStrut(10).add(statusLabel).addGlue().add(menuButton).addRigidArea(10, 0).build();
        panel.add(box, BorderLayout.NORTH);
        panel.add(chartPanel, BorderLayout.CENTER);
        panel.setBackground(nightView ? AppConstants.NIGHT_VIEW_BACKGROUND : Color.WHITE);
    }

    private JComponent createUnitSelector(final AllInEquityChart chart, final AllInEquityUnit unit) {
        final ButtonGroup group = new ButtonGroup();

        // The second button's label depends on the table type's alternative unit: CHIPS gets the
        // tournament-chips text, any other unit gets the dollars text with the currency symbol
        // from preferences.
        final String alternativeUnitLabel = AllInEquityUnit.alternativeTo(tableType) == AllInEquityUnit.CHIPS
                ? Translations.translate("allinequitychart.showintournamentchips")
                : Translations.translate("allinequitychart.showindollars", Preferences.getString(UserDefaults.CURRENCY_SYMBOL));

        // Button order matters: index 0 selects big blinds and index 1 selects the alternative
        // unit, which the selection logic below relies on.
        final List<AbstractButton> buttons = SegmentedButtons.createSegmentedButtons(group,
                new AbstractAction(Translations.translate("allinequitychart.showinbb")) {
                    @Override
                    public void actionPerformed(final ActionEvent actionEvent) {
                        chart.toggleUnit(true);
                    }
                },
                new AbstractAction(alternativeUnitLabel) {
                    @Override
                    public void actionPerformed(final ActionEvent actionEvent) {
                        chart.toggleUnit(false);
                    }
                });

        // BIG_BLINDS maps to index 0 and any other unit to index 1. setSelected fires no action
        // event, so this initial selection writes no preference and does not rebuild.
        final int selectedIndex = unit == AllInEquityUnit.BIG_BLINDS ? 0 : 1;
        buttons.get(selectedIndex).setSelected(true);
        final JComponent groupComponent = SegmentedButtons.createBox(buttons);
        groupComponent.setBorder(BorderFactory.createEmptyBorder(3, 0, 1, 2));
        return groupComponent;
    }

    public ChartPanel getChartPanel() {
        return chartPanel;
    }

    public JPanel getPanel() {
        return panel;
    }

    /**
     * Tournaments store a chips flag, so the value is inverted; other table types store a
     * big-blinds flag directly. For example, choosing the second button on a tournament table
     * stores chips = true. The unit is then re-derived by the same rule used at startup.
     */
    private void toggleUnit(final boolean isBigBlinds) {
        if (tableType == TableType.TOURNAMENTS) {
            Preferences.setBoolean(UserDefaults.SHOW_TOURNAMENT_ALL_IN_EQUITY_CHART_IN_CHIPS, !isBigBlinds);
        } else {
            Preferences.setBoolean(UserDefaults.SHOW_ALL_IN_EQUITY_CHART_IN_BIG_BLINDS, isBigBlinds);
        }
        unit = resolveUnit(tableType);
        refreshChart();
    }

    /**
     * Static so the unit can be worked out without a chart; forTable picks between the two stored
     * flags based on the table type.
     */
    public static AllInEquityUnit resolveUnit(final TableType tableType) {
        return AllInEquityUnit.forTable(
                tableType,
                Preferences.getBoolean(UserDefaults.SHOW_ALL_IN_EQUITY_CHART_IN_BIG_BLINDS),
                Preferences.getBoolean(UserDefaults.SHOW_TOURNAMENT_ALL_IN_EQUITY_CHART_IN_CHIPS));
    }

    /**
     * If building, theming or swapping throws, the previous chart stays on screen. An exception
     * whose message passes ExceptionUtil.containsFinite shows a translated dialog, and any other
     * exception is reported.
     */
    public void refreshChart() {
        try {
            final JFreeChart chart = AllInEquityChartBuilder.createAllInEquityChart(chartData, unit);
            ThemeManager.getInstance().applyThemeToChart(chart);
            chartPanel.setChart(chart);
        } catch (Exception e) {
            if (ExceptionUtil.containsFinite(e.getMessage())) {
                MessageDialogs.showError(Launcher.getInstance().getMainFrame(),
                        Translations.translate("allinequitychart.infinite.error"),
                        "",
                        Translations.translate("button.ok"));
            } else {
                ErrorReporter.report(e);
            }
        }
    }

    public void setStatus(final String text) {
        statusLabel.setText(text);
    }

    /**
     * Replaces the stored data and rebuilds at once in the current unit.
     */
    public void setChartData(final AllInEquityData allInEquityData) {
        chartData = allInEquityData;
        refreshChart();
    }
}
