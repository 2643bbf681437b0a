/*
 * Builds a chart panel for one table type, whose toolbar picks a time domain and up to two
 * statistics and can save that combination as a custom chart. The constructor loads the three
 * choices from preferences, choosing tournament or ring-game keys from the table type. Each later
 * change through the toolbar is written back under the same key and asks the main window to
 * refresh when auto refresh is on. The chart area starts with an empty watermarked plot and shows
 * whatever chart is passed to setChart. Saving asks for confirmation, appends a CustomChart built
 * from the current choices to the stored list and hands it to the main frame controller.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.chart.ChartDomain;
import com.ixmemex.evlador.chart.ChartMenuFactory;
import com.ixmemex.evlador.chart.ChartStatistic;
import com.ixmemex.evlador.chart.CustomChart;
import com.ixmemex.evlador.gui.components.LazyMenu;
import com.ixmemex.evlador.gui.fonts.Fonts;
import com.ixmemex.evlador.gui.layout.BoxBuilder;
import com.ixmemex.evlador.hud.StatisticCategory;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.google.common.base.Enums;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.TableType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;

import org.jetbrains.annotations.NotNull;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.XYPlot;

import static com.ixmemex.evlador.chart.ChartColors.seriesColor1;
import static com.ixmemex.evlador.chart.ChartColors.seriesColor2;
import static com.ixmemex.evlador.chart.ChartStatistic.NULL_STATISTIC;
import static com.ixmemex.evlador.chart.ChartStatistic.TOTAL_WINNINGS_CHART_STATISTIC;
import static com.ixmemex.evlador.chart.ChartStyles.applyWatermark;
import static com.ixmemex.evlador.gui.MenuButtons.createSegmentedButton;
import static com.ixmemex.evlador.gui.layout.ToggleGroups.createSegmentedToggles;
import static com.ixmemex.evlador.gui.layout.ToggleGroups.toBox;
import static com.ixmemex.evlador.preferences.Preferences.getBoolean;
import static com.ixmemex.evlador.preferences.Preferences.getInstance;
import static com.ixmemex.evlador.preferences.Preferences.getString;
import static com.ixmemex.evlador.preferences.Preferences.setString;
import static com.ixmemex.evlador.preferences.UserDefaults.AUTO_REFRESH;
import static com.ixmemex.evlador.preferences.UserDefaults.CUSTOM_CHART_DOMAIN_RINGGAME;
import static com.ixmemex.evlador.preferences.UserDefaults.CUSTOM_CHART_DOMAIN_TOURNAMENT;
import static com.ixmemex.evlador.preferences.UserDefaults.CUSTOM_CHART_STAT_1_RINGGAME;
import static com.ixmemex.evlador.preferences.UserDefaults.CUSTOM_CHART_STAT_1_TOURNAMENT;
import static com.ixmemex.evlador.preferences.UserDefaults.CUSTOM_CHART_STAT_2_RINGGAME;
import static com.ixmemex.evlador.preferences.UserDefaults.CUSTOM_CHART_STAT_2_TOURNAMENT;
import static com.ixmemex.evlador.translations.Messages2.getMessage;

public class CustomChartPanel {

    /**
     * The table type decides whether every saved setting uses the tournament key or the ring-game
     * key.
     */
    private final TableType tableType;

    /**
     * The current x-axis grouping. It is stored by constant name, so the constructor can read it
     * back with Enums.getIfPresent.
     */
    private ChartDomain domain;

    private final ChartPanel chartPanel;

    private final JPanel panel;

    /**
     * The two chosen series. NULL_STATISTIC, the default for the second, is offered as a menu
     * entry only by the second selector.
     */
    private ChartStatistic statistic1;
    private ChartStatistic statistic2;

    /**
     * One action per domain. The order they are passed to the toggles must match the indexes used
     * in createDomainButtons.
     */
    private final javax.swing.Action handsAction = new DomainAction(ChartDomain.HANDS);
    private final javax.swing.Action dayAction = new DomainAction(ChartDomain.DAY);
    private final javax.swing.Action weekAction = new DomainAction(ChartDomain.WEEK);
    private final javax.swing.Action monthAction = new DomainAction(ChartDomain.MONTH);

    private final LazyMenu statistic1Button;
    private final LazyMenu statistic2Button;
    /**
     * This field is not final because createSaveButton assigns it from inside a method during
     * construction.
     */
    private JButton saveButton;

    public CustomChartPanel(TableType tableType) {
        this.tableType = tableType;

        // The panel starts with the placeholder from createChart. Real charts are installed
        // through setChart.
        chartPanel = ChartPanels.createChartPanel(createChart());
        chartPanel.setBackground(Color.WHITE);

        // use the saved value if we've got one, otherwise choose a sensible default (day)
        domain = Enums.getIfPresent(ChartDomain.class, getString(domainPreferenceKey())).or(ChartDomain.DAY);

        // same as above
        statistic1 = parseStatistic(getString(statistic1PreferenceKey()), TOTAL_WINNINGS_CHART_STATISTIC);
        statistic2 = parseStatistic(getString(statistic2PreferenceKey()), NULL_STATISTIC);

        panel = new JPanel(new BorderLayout());

        // The domain and both statistics must be loaded before this point, because the selectors
        // take their initial titles from them and the domain buttons read the domain.
        statistic1Button = createStatistic1Selector();
        statistic2Button = createStatistic2Selector();

        // The toolbar runs left to right: domain toggles, first swatch and selector, second swatch
        // and selector. Glue then pushes the save and options buttons to the right edge, and the
        // rigid areas fix the gaps in pixels.
        Box box = BoxBuilder.createHorizontal()
                .setBorder(BorderFactory.createEmptyBorder(3, 0, 1, 2))
                .addRigidArea(10, 0)
                .add(createDomainButtons())
                .addRigidArea(10, 0)
                .add(ColorSwatchFactory.createColorSwatch(seriesColor1))
                .addRigidArea(5, 0)
                .add(statistic1Button)
                .addRigidArea(10, 0)
                .add(ColorSwatchFactory.createColorSwatch(seriesColor2))
                .addRigidArea(5, 0)
                .add(statistic2Button)
                .addHorizontalGlue()
                .addRigidArea(10, 0)
                .add(createSaveButton(this))
                .addRigidArea(10, 0)
                .add(ChartMenuFactory.createOptionsButton(chartPanel))
                .addHorizontalStrut(10)
                .getBox();

        // The toolbar goes on top, and the chart, added without a constraint, fills the center.
        panel.add(box, BorderLayout.NORTH);
        panel.setBackground(Color.WHITE);
        panel.add(chartPanel);
    }

    public JButton getSaveButton() {
        return saveButton;
    }

    @NotNull
    private ChartStatistic parseStatistic(String s, ChartStatistic defaultStat) {
        // A stored string that names no constant yields the given default.
        return Enums.getIfPresent(ChartStatistic.class, s).or(defaultStat);
    }

    @NotNull
    private UserDefaults domainPreferenceKey() {
        // Any table type other than TOURNAMENTS uses the ring-game key.
        return tableType == TableType.TOURNAMENTS ? CUSTOM_CHART_DOMAIN_TOURNAMENT : CUSTOM_CHART_DOMAIN_RINGGAME;
    }

    @NotNull
    private UserDefaults statistic1PreferenceKey() {
        return tableType == TableType.TOURNAMENTS ? CUSTOM_CHART_STAT_1_TOURNAMENT : CUSTOM_CHART_STAT_1_RINGGAME;
    }

    @NotNull
    private UserDefaults statistic2PreferenceKey() {
        return tableType == TableType.TOURNAMENTS ? CUSTOM_CHART_STAT_2_TOURNAMENT : CUSTOM_CHART_STAT_2_RINGGAME;
    }

    public JPanel getPanel() {
        return panel;
    }

    /**
     * Called from the domain toggles. The ButtonGroup already handles the visible selection, so
     * this only stores the choice and may refresh.
     */
    private void setDomain(ChartDomain domain) {
        this.domain = domain;
        setString(domainPreferenceKey(), domain.name());
        refreshIfAutoRefresh();
    }

    /**
     * Called from the first selector's menu. The field, the stored name and the button text are
     * all updated before the refresh is requested.
     */
    public void setStatistic1(ChartStatistic statistic1) {
        this.statistic1 = statistic1;
        setString(statistic1PreferenceKey(), statistic1.name());
        statistic1Button.setText(statistic1.getTitle());
        refreshIfAutoRefresh();
    }

    public void setStatistic2(ChartStatistic statistic2) {
        this.statistic2 = statistic2;
        setString(statistic2PreferenceKey(), statistic2.name());
        statistic2Button.setText(statistic2.getTitle());
        refreshIfAutoRefresh();
    }

    private JComponent createDomainButtons() {
        ButtonGroup group = new ButtonGroup();

        // The ButtonGroup allows at most one toggle to be selected at a time.
        List<JToggleButton> buttons = createSegmentedToggles(group, handsAction, dayAction, weekAction, monthAction);

        int index;
        // Maps the loaded domain to its toggle position, following the order the actions were
        // passed in. A domain without a case here throws instead of leaving no toggle selected.
        switch (domain) {
            case HANDS:
                index = 0;
                break;
            case DAY:
                index = 1;
                break;
            case WEEK:
                index = 2;
                break;
            case MONTH:
                index = 3;
                break;
            default:
                throw new IllegalStateException("Unknown chart domain: " + domain);
        }

        buttons.get(index).setSelected(true);
        return toBox(buttons);
    }

    private void refreshIfAutoRefresh() {
        // The flag is read on every change. When it is off, the choice is only stored and the
        // displayed chart is left as it is.
        if (getBoolean(AUTO_REFRESH)) {
            Launcher.getInstance().getMainFrameController().refresh();
        }
    }

    /**
     * Needs no data: a plain XYPlot carrying only the watermark, which the constructor uses before
     * any real chart is set.
     */
    public static JFreeChart createChart() {
        XYPlot plot = new XYPlot();
        JFreeChart chart = new JFreeChart(plot);
        applyWatermark(plot);
        chart.setBackgroundPaint(Color.WHITE);
        return chart;
    }

    public void setChart(JFreeChart chart) {
        chartPanel.setChart(chart);
    }

    /**
     * A toggle action labelled with the domain's toString that selects that domain when pressed.
     */
    private class DomainAction extends AbstractAction {
        private final ChartDomain domain;

        public DomainAction(ChartDomain domain) {
            super(domain.toString());
            this.domain = domain;
        }

        public void actionPerformed(ActionEvent e) {
            setDomain(domain);
        }
    }

    /**
     * Supplies a selector's popup menu and passes the picked statistic to onSelect. With
     * includeNone set, NULL_STATISTIC is listed first.
     */
    private class StatisticMenuFactory implements PopupMenuProvider {
        private final boolean includeNone;
        private final Consumer<ChartStatistic> onSelect;

        public StatisticMenuFactory(boolean includeNone, Consumer<ChartStatistic> onSelect) {
            this.includeNone = includeNone;
            this.onSelect = onSelect;
        }

        @Override
        public JPopupMenu createMenu() {
            final JPopupMenu popupMenu = new JPopupMenu();

            if (includeNone) {
                popupMenu.add(createMenuItem(ChartStatistic.NULL_STATISTIC));
            }

            popupMenu.add(createMenuItem(ChartStatistic.TOTAL_WINNINGS_CHART_STATISTIC));
            popupMenu.add(createMenuItem(ChartStatistic.WINNINGS_PER_100_HANDS));

            popupMenu.add(createMenuItem(ChartStatistic.SHOWDOWN_WINNINGS_CHART_STATISTIC));
            popupMenu.add(createMenuItem(ChartStatistic.NON_SHOWDOWN_WINNINGS_CHART_STATISTIC));

            popupMenu.add(createMenuItem(ChartStatistic.TOTAL_WINNINGS_BB_CHART_STATISTIC));
            popupMenu.add(createMenuItem(ChartStatistic.BIG_BLINDS_PER_100_HANDS));

            popupMenu.add(createMenuItem(ChartStatistic.RAKE_PAID_CHART_STATISTIC));

            popupMenu.add(createMenuItem(ChartStatistic.HANDS_PLAYED));

            addCategoryHeader(popupMenu, StatisticCategory.PREFLOP.toString());
            popupMenu.add(createMenuItem(ChartStatistic.VPIP));
            popupMenu.add(createMenuItem(ChartStatistic.PRE_FLOP_RAISE));
            popupMenu.add(createMenuItem(ChartStatistic.FLOPS_SEEN));
            popupMenu.add(createMenuItem(ChartStatistic.CALLED_PRE_FLOP_RAISE));
            popupMenu.add(createMenuItem(ChartStatistic.UNOPENED_PREFLOP_RAISE));
            popupMenu.add(createMenuItem(ChartStatistic.THREE_BET));
            popupMenu.add(createMenuItem(ChartStatistic.FOUR_BET));
            popupMenu.add(createMenuItem(ChartStatistic.FOLDED_TO_THREE_BET));
            popupMenu.add(createMenuItem(ChartStatistic.FOLDED_TO_FOUR_BET));
            popupMenu.add(createMenuItem(ChartStatistic.SQUEEZE_BET));

            addCategoryHeader(popupMenu, StatisticCategory.STEAL.toString());
            popupMenu.add(createMenuItem(ChartStatistic.BLIND_STEAL_ATTEMPTS));
            popupMenu.add(createMenuItem(ChartStatistic.FOLDED_BIG_BLIND_TO_STEAL_PERCENTAGE));

            addCategoryHeader(popupMenu, StatisticCategory.POSTFLOP.toString());
            popupMenu.add(createMenuItem(ChartStatistic.AGGRESSION_FREQUENCY));
            popupMenu.add(createMenuItem(ChartStatistic.CHECK_RAISED));
            popupMenu.add(createMenuItem(ChartStatistic.CHECK_FOLDED));
            popupMenu.add(createMenuItem(ChartStatistic.CONTINUATION_BET));
            popupMenu.add(createMenuItem(ChartStatistic.FOLDED_TO_CONTINUATION_BET));
            popupMenu.add(createMenuItem(ChartStatistic.CONTINUATION_BET_THREEBET_POT));
            popupMenu.add(createMenuItem(ChartStatistic.DONK_BET_FLOP));
            popupMenu.add(createMenuItem(ChartStatistic.WENT_TO_SHOWDOWN));
            popupMenu.add(createMenuItem(ChartStatistic.WON_AT_SHOWDOWN));
            popupMenu.add(createMenuItem(ChartStatistic.WON_WITHOUT_SHOWDOWN));

            return popupMenu;
        }

        @NotNull
        private JMenuItem createMenuItem(final ChartStatistic statistic) {
            // Each item captures its own statistic. Choosing it calls onSelect, which routes to
            // setStatistic1 or setStatistic2 depending on the selector.
            JMenuItem menuItem = new JMenuItem(new AbstractAction(statistic.getTitle()) {
                public void actionPerformed(ActionEvent e) {
                    onSelect.accept(statistic);
                }
            });
            menuItem.setFont(Fonts.getLabelFont());
            WindowUtils.applyCompactStyle((JComponent) menuItem);
            return menuItem;
        }

        /**
         * A separator followed by a disabled item shows the category name as a header that cannot
         * be chosen.
         */
        private void addCategoryHeader(JPopupMenu popupMenu, String forStatistic) {
            popupMenu.addSeparator();
            JMenuItem menuItem = new JMenuItem(forStatistic);
            menuItem.setEnabled(false);
            popupMenu.add(menuItem);
        }

    }

    /**
     * The first selector has no none entry. Its button starts with the title of the loaded
     * statistic1.
     */
    private LazyMenu createStatistic1Selector() {
        Consumer<ChartStatistic> onSelect = (ChartStatistic chartStatistic) -> setStatistic1(chartStatistic);
        PopupMenuProvider menuFactory = new StatisticMenuFactory(false, onSelect);
        return createSegmentedButton(statistic1.getTitle(), menuFactory);
    }

    private LazyMenu createStatistic2Selector() {
        Consumer<ChartStatistic> onSelect = (ChartStatistic chartStatistic) -> setStatistic2(chartStatistic);
        PopupMenuProvider menuFactory = new StatisticMenuFactory(true, onSelect);
        return createSegmentedButton(statistic2.getTitle(), menuFactory);
    }

    /**
     * Besides returning the button, this records it in saveButton for getSaveButton. The small
     * size-variant client property is honoured by look-and-feels that read it.
     */
    private JButton createSaveButton(final CustomChartPanel owner) {
        JButton button = new JButton(new SaveChartAction(owner));
        button.putClientProperty("JComponent.sizeVariant", "small");
        saveButton = button;
        return button;
    }

    private class SaveChartAction extends AbstractAction {
        private final CustomChartPanel owner;

        public SaveChartAction(CustomChartPanel owner) {
            super(getMessage("customchart.save"));
            this.owner = owner;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // With a null parent the dialog is not tied to any window. Any answer other than Yes,
            // including closing the dialog, leaves everything unchanged.
            int result = JOptionPane.showConfirmDialog(null, getMessage("customchart.confirmsave"), getMessage("save.custom.chart"), JOptionPane.YES_NO_OPTION);

            if (result != JOptionPane.YES_OPTION) {
                return;
            }
            // The definition is a snapshot of the current domain and statistics. The stored list
            // is extended and written back through setCustomCharts with no check for an identical
            // entry, so saving twice stores two charts.
            CustomChart chart = owner.buildCustomChart();
            List<CustomChart> list = getInstance().getCustomCharts();
            list.add(chart);
            getInstance().setCustomCharts(list);
            Launcher.getInstance().getMainFrameController().addCustomChart(chart);
            JOptionPane.showMessageDialog(null, getMessage("customchart.chartsaved"), getMessage("save.custom.chart"), JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * Returns a new definition from the three current choices on every call.
     */
    public CustomChart buildCustomChart() {
        return new CustomChart(domain, statistic1, statistic2);
    }

    public void logChartCreated(String label) {
        Log.info("Custom chart created in " + label);
    }
}
