/*
 * Builds a Swing panel that shows a chart for one table type. Above the chart sits a toolbar with
 * domain buttons, two statistic pickers, a save button and an options button. The constructor
 * loads the domain and both statistics from preferences, and every later change writes them back
 * under keys chosen by whether the table type is tournaments. A change triggers a screen refresh
 * only when auto refresh is on; the chart itself arrives from outside through setChart, and
 * getChartDefinition hands the current choices out as a CustomChart.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.ThemeManager;
import com.ixmemex.evlador.chart.ChartDomain;
import com.ixmemex.evlador.chart.ChartFactory2;
import com.ixmemex.evlador.chart.ChartFactory3;
import com.ixmemex.evlador.chart.ChartStatistic;
import com.ixmemex.evlador.chart.CustomChart;
import com.ixmemex.evlador.chart.StatisticCatalog;
import com.ixmemex.evlador.gui.charts.ChartMenus;
import com.ixmemex.evlador.gui.components.CheckBoxGroupPanel;
import com.ixmemex.evlador.gui.fonts.FontUtils;
import com.ixmemex.evlador.gui.toolbar.BoxBuilder;
import com.ixmemex.evlador.gui.toolbar.SegmentedButtons;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;
import com.google.common.base.Enums;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.TableType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.XYPlot;
import org.jetbrains.annotations.NotNull;

/**
 * Chart panel with a domain selector and two statistic pickers; each choice is stored per table
 * type, tournaments apart from ring games.
 */
public class CustomChartPanel {
    /**
     * Read once when the panel is built, so the backgrounds set below keep the theme that was
     * active at that moment.
     */
    private final boolean nightViewMode = ThemeManager.getInstance().isNightViewMode();

    /**
     * Only TOURNAMENTS selects the tournament preference keys; every other table type shares the
     * ring-game keys.
     */
    private final TableType tableType;
    private ChartDomain domain;
    /**
     * Starts out holding the watermarked empty chart, and setChart swaps in each newly built
     * chart.
     */
    private final ChartPanel chartPanel;
    private final JPanel panel;
    private ChartStatistic statistic1;
    private ChartStatistic statistic2;

    /**
     * Field initializers run before the constructor body, so these four actions already exist when
     * createDomainButtons wraps them in buttons.
     */
    private final Action handsAction = new DomainAction(ChartDomain.HANDS);
    private final Action dayAction = new DomainAction(ChartDomain.DAY);
    private final Action weekAction = new DomainAction(ChartDomain.WEEK);
    private final Action monthAction = new DomainAction(ChartDomain.MONTH);
    private final CheckBoxGroupPanel statistic1Selector;
    private final CheckBoxGroupPanel statistic2Selector;
    /**
     * Not final because createSaveButton assigns it while the constructor builds the toolbar.
     */
    private JButton saveButton;

    public CustomChartPanel(TableType tableType) {
        this.tableType = tableType;
        // The panel opens on an empty plot until a caller passes a real chart to setChart.
        chartPanel = ChartUtils2.createChartPanel(createEmptyChart());
        chartPanel.setBackground(!nightViewMode ? Color.WHITE : AppConstants.BACKGROUND);
        // Unknown or missing stored names fall back to DAY, total winnings, and the null
        // statistic, so a renamed enum constant never fails here.
        domain = Enums.getIfPresent(ChartDomain.class, Preferences.getString(domainPreferenceKey())).or(ChartDomain.DAY);
        statistic1 = parseStatistic(Preferences.getString(statistic1PreferenceKey()), ChartStatistic.TOTAL_WINNINGS_CHART_STATISTIC);
        statistic2 = parseStatistic(Preferences.getString(statistic2PreferenceKey()), ChartStatistic.NULL_STATISTIC);
        panel = new JPanel(new BorderLayout());
        // Selectors are built after statistic1 and statistic2 are parsed, because they read their
        // titles.
        statistic1Selector = createStatistic1Selector();
        statistic2Selector = createStatistic2Selector();

        // createSaveButton also assigns saveButton, so getSaveButton returns null before this
        // builder runs.
        Box topBox = BoxBuilder.create()
                .background(!nightViewMode ? Color.WHITE : AppConstants.BACKGROUND)
                .border(BorderFactory.createEmptyBorder(3, 0, 1, 2))
                .rigidArea(10, 0).add(createDomainButtons())
                .rigidArea(10, 0).add(ColorSwatchFactory.createColorSwatch(ChartFactory2.seriesOneColor)).rigidArea(5, 0).add(statistic1Selector)
                .rigidArea(10, 0).add(ColorSwatchFactory.createColorSwatch(ChartFactory2.seriesTwoColor)).rigidArea(5, 0).add(statistic2Selector)
                .glue()
                .rigidArea(10, 0).add(createSaveButton(this))
                .rigidArea(10, 0).add(ChartMenus.createOptionsButton(chartPanel))
                .strut(10)
                .build();

        panel.add(topBox, BorderLayout.NORTH);
        panel.setBackground(!nightViewMode ? Color.WHITE : AppConstants.BACKGROUND);
        // Added without a constraint, so BorderLayout places the chart in CENTER, where it fills
        // the space below the toolbar.
        panel.add(chartPanel);
    }

    public JButton getSaveButton() {
        return saveButton;
    }

    @NotNull
    private ChartStatistic parseStatistic(String serializedValue, ChartStatistic defaultValue) {
        // Names match enum constants exactly, so a stored value such as "FOO" that names no
        // ChartStatistic constant yields defaultValue.
        return Enums.getIfPresent(ChartStatistic.class, serializedValue).or(defaultValue);
    }

    @NotNull
    private UserDefaults domainPreferenceKey() {
        // For example, a ring-game table reads and writes CUSTOM_CHART_DOMAIN_RINGGAME, so
        // tournament and ring-game panels never overwrite each other's domain.
        return tableType == TableType.TOURNAMENTS ? UserDefaults.CUSTOM_CHART_DOMAIN_TOURNAMENT : UserDefaults.CUSTOM_CHART_DOMAIN_RINGGAME;
    }

    @NotNull
    private UserDefaults statistic1PreferenceKey() {
        return tableType == TableType.TOURNAMENTS ? UserDefaults.CUSTOM_CHART_STAT_1_TOURNAMENT : UserDefaults.CUSTOM_CHART_STAT_1_RINGGAME;
    }

    @NotNull
    private UserDefaults statistic2PreferenceKey() {
        return tableType == TableType.TOURNAMENTS ? UserDefaults.CUSTOM_CHART_STAT_2_TOURNAMENT : UserDefaults.CUSTOM_CHART_STAT_2_RINGGAME;
    }

    public JPanel getPanel() {
        return panel;
    }

    private void setDomain(final ChartDomain domain) {
        // Unlike the statistic setters, this changes no label, because the domain buttons carry
        // their own selection state.
        this.domain = domain;
        // The domain is persisted by enum name, which the constructor reads back with
        // Enums.getIfPresent.
        Preferences.setString(domainPreferenceKey(), domain.name());
        refreshChartIfAuto();
    }

    /**
     * Updates the field, the stored preference and the selector label, then redraws only when auto
     * refresh is on.
     */
    public void setStatistic1(ChartStatistic statistic) {
        this.statistic1 = statistic;
        // The value is stored by enum name so that parseStatistic can read it back on the next
        // construction.
        Preferences.setString(statistic1PreferenceKey(), statistic.name());
        statistic1Selector.setText(statistic.getTitle());
        refreshChartIfAuto();
    }

    public void setStatistic2(ChartStatistic statistic) {
        // The picker built with the second-statistic flag routes its menu choices here.
        this.statistic2 = statistic;
        Preferences.setString(statistic2PreferenceKey(), statistic.name());
        statistic2Selector.setText(statistic.getTitle());
        refreshChartIfAuto();
    }

    private JComponent createDomainButtons() {
        // Button order must match the indices in the switch below: hands, day, week, month.
        final List<AbstractButton> buttons = SegmentedButtons.createSegmentedButtons(new ButtonGroup(), handsAction, dayAction, weekAction, monthAction);
        // Maps the stored domain to a button position; for example, WEEK gives index 2, which
        // preselects the third button.
        final int selectedIndex;
        switch (domain) {
            case HANDS:
                selectedIndex = 0;
                break;
            case DAY:
                selectedIndex = 1;
                break;
            case WEEK:
                selectedIndex = 2;
                break;
            case MONTH:
                selectedIndex = 3;
                break;
            default:
                // Any ChartDomain constant other than these four makes construction fail here
                // rather than leaving no button selected.
                throw new IllegalStateException("Unknown chart domain: " + domain);
        }
        buttons.get(selectedIndex).setSelected(true);
        return SegmentedButtons.createBox(buttons);
    }

    private class DomainAction extends AbstractAction {

        private final ChartDomain domain;

        public DomainAction(ChartDomain domain) {
            // Passing the name to super sets the action's NAME, so each button is labelled with
            // domain.toString().
            super(domain.toString());
            this.domain = domain;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Refers to the outer panel's setDomain, which stores the value and may refresh the
            // screen.
            setDomain(domain);
        }
    }

    /**
     * With auto refresh off, changes take effect only on the next manual refresh.
     */
    private void refreshChartIfAuto() {
        // The preference is read on every change, so toggling auto refresh affects the very next
        // selection.
        if (Preferences.getBoolean(UserDefaults.AUTO_REFRESH)) {
            Launcher.getInstance().getMainFrameController().refreshSelectedScreen();
        }
    }

    /**
     * Each call to createMenu builds a fresh popup; onSelect is the outer setter that applies a
     * chosen statistic.
     */
    private class ChartStatisticMenu implements PopupMenuProvider {
        private final boolean secondStatistic;
        private final Consumer<ChartStatistic> onSelect;

        public ChartStatisticMenu(boolean secondStatistic, Consumer<ChartStatistic> onSelect) {
            this.secondStatistic = secondStatistic;
            this.onSelect = onSelect;
        }

        @Override
        public JPopupMenu createMenu() {
            // Items follow catalog order, so each header ends up above the statistics that follow
            // it in the catalog.
            final JPopupMenu retval = new JPopupMenu();
            // The second-statistic catalog may differ from the first's, chosen by the flag.
            for (final StatisticCatalog.Entry descriptor : StatisticCatalog.entries(secondStatistic)) {
                if (descriptor.isHeader()) {
                    addHeader(retval, descriptor.getHeaderTitle());
                } else {
                    final ChartStatistic statistic = descriptor.getStatistic();
                    retval.add(createStatisticItem(statistic));
                }
            }
            return retval;
        }

        @NotNull
        private JMenuItem createStatisticItem(final ChartStatistic statistic) {
            // The anonymous action captures this item's statistic, and its title becomes the menu
            // text.
            final JMenuItem retval = new JMenuItem(new AbstractAction(statistic.getTitle()) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    onSelect.accept(statistic);
                }
            });
            // Each item gets the normal label font and the window styling, but headers get
            // neither.
            retval.setFont(FontUtils.getNormalLabelFont());
            WindowHelper.styleComponent(retval);
            return retval;
        }

        private void addHeader(final JPopupMenu menu, final String headerTitle) {
            // Each header sits under a separator and is disabled so it cannot be selected.
            menu.addSeparator();
            final JMenuItem header = new JMenuItem(headerTitle);
            header.setEnabled(false);
            menu.add(header);
        }

    }

    private CheckBoxGroupPanel createStatistic1Selector() {
        // A menu choice goes through setStatistic1, which also relabels this selector with the new
        // title.
        final ChartStatisticMenu menuProvider = new ChartStatisticMenu(false, this::setStatistic1);
        return ComponentFactory.createSegmentedButton(statistic1.getTitle(), menuProvider);
    }

    private CheckBoxGroupPanel createStatistic2Selector() {
        // The flag set to true makes the menu list the catalog's second-statistic entries.
        final ChartStatisticMenu menuProvider = new ChartStatisticMenu(true, this::setStatistic2);
        return ComponentFactory.createSegmentedButton(statistic2.getTitle(), menuProvider);
    }

    private JButton createSaveButton(CustomChartPanel owner) {
        // The constructor passes this panel as owner, so the action saves the same panel's current
        // choices.
        final JButton retval = new JButton(new SaveChartAction(owner));
        // Only look-and-feels that read this client property draw the button in a smaller size;
        // others ignore it.
        retval.putClientProperty("JComponent.sizeVariant", "small");
        saveButton = retval;
        return retval;
    }

    private class SaveChartAction extends AbstractAction {
        /**
         * Held so that the definition is read when the button is clicked, not when the action is
         * created.
         */
        private final CustomChartPanel owner;

        public SaveChartAction(CustomChartPanel owner) {
            super(Translations.translate("customchart.save"));
            this.owner = owner;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Saves a snapshot of the current domain and statistics, built at the time of
            // clicking.
            CustomChartSaver.confirmSave(null, owner.getChartDefinition());
        }
    }

    /**
     * Static, so it can be called before any panel exists; the chart background stays white
     * whatever the theme.
     */
    public static JFreeChart createEmptyChart() {
        final XYPlot plot = new XYPlot();
        final JFreeChart retval = new JFreeChart(plot);
        // The watermark is applied to the plot, so it shows even though the plot has no data or
        // axes.
        ChartFactory3.applyWatermark(plot);
        retval.setBackgroundPaint(Color.WHITE);
        return retval;
    }

    public void setChart(JFreeChart chart) {
        // Replaces the chart shown in the existing ChartPanel, keeping the panel and its options
        // button in place.
        chartPanel.setChart(chart);
    }

    public CustomChart getChartDefinition() {
        // Builds a new definition from the fields on each call, so later selections do not alter
        // one already returned.
        return new CustomChart(domain, statistic1, statistic2);
    }

    public void logChartCreated(String elapsedTimeString) {
        // The caller supplies the already formatted elapsed time, and this method only writes it
        // to the log.
        Log.info("Custom chart created in " + elapsedTimeString);
    }
}
