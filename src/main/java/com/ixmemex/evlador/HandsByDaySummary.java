/*
 * Shows hand counts grouped by a time period as a chart with a table, and lets the user drill from
 * a table row into the hands of that period. A CardLayout holds two cards: "first" is the chart
 * and table panel, and "last" is navigationBar, which lists hands with previous and next controls.
 * The table's callback moves to the hands card and sets chartMode, while the all-hands action
 * moves back. applyFilter reads chartMode to decide which query runs: loadTable fetches the hands
 * of the selected period, and loadChart fetches period summaries. Each query is a FutureTask run
 * through DatabaseQueryRunner at MEDIUM priority, and a callback then fills the table, chart or
 * navigation bar.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.database.customformulas.AnalysisRepository;
import com.ixmemex.evlador.gui.DatabaseQueryRunner;
import com.ixmemex.evlador.gui.HandsByDateController;
import com.ixmemex.evlador.gui.HandsChartPanel;
import com.ixmemex.evlador.gui.ChartUtils2;
import com.ixmemex.evlador.gui.YearlyAggregator;
import com.ixmemex.evlador.gui.help.BubblePosition;
import com.ixmemex.evlador.gui.help.HelpBubble;
import com.ixmemex.evlador.gui.help.HelpBubbles;
import com.ixmemex.evlador.gui.tables.HandsByDayTableModel;
import com.ixmemex.evlador.gui.tables.SummaryTable;
import com.ixmemex.evlador.model.DateSummary;
import com.ixmemex.evlador.model.GameDate;
import com.ixmemex.evlador.model.HandRecord2;
import com.ixmemex.evlador.model.TimePeriod;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.util.AppConstants;
import com.ixmemex.evlador.util.DateFormatter2;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.gui.components.FilterBar;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.function.Function;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jfree.chart.ChartPanel;

import static com.ixmemex.evlador.translations.Translations.translate;

public class HandsByDaySummary extends AbstractTabPanel {

    private final FilterBar navigationBar;
    private final CardLayout cardLayout = new CardLayout();
    private final JPanel cardPanel = new JPanel(cardLayout);
    private final HandsByDayTableModel dateTableModel = new HandsByDayTableModel();
    private final SummaryTable dateTable;
    private final ChartPanel chartPanel;
    private final HandsByDateController handsController;
    /**
     * Stays true while the navigationBar card is shown, and it sends applyFilter to loadTable
     * rather than loadChart.
     */
    private boolean chartMode = false;

    public HandsByDaySummary(final MainWindow mainWindow) {
        super("handsByDaySummary", translate("summaries.handsbydate"));

        chartPanel = ChartUtils2.createChartPanel();
        handsController = new HandsByDateController();
        dateTable = new SummaryTable(dateTableModel, event -> showChart(true));
        final JComponent panel = HandsChartPanel.createChartPanel(handsController, dateTable, dateTableModel, chartPanel);
        final AbstractAction allHandsAction = new AbstractAction(translate("filter.hands.allhands")) {
            public void actionPerformed(ActionEvent event) {
                showChart(false);
            }
        };
        navigationBar = new FilterBar(dateTable, allHandsAction);
        navigationBar.getToolBarController().bindTo(mainWindow);
        cardPanel.add(panel, "first");
        cardPanel.add(navigationBar, "last");
        // The panel always opens on the chart and table card.
        cardLayout.first(cardPanel);

        // onboardingEnabled holds the night-view setting read once when AbstractTabPanel was
        // initialised, so this check sees that early value, not later theme changes.
        if (onboardingEnabled) {
            ThemeManager.getInstance().applyTheme(cardPanel);
        }
        showOnboarding();
    }

    private void showChart(final boolean show) {
        this.chartMode = show;
        if (!show) {
            cardLayout.first(cardPanel);
        } else {
            cardLayout.last(cardPanel);
        }
        Launcher.getInstance().getMainFrameController().refreshSelectedScreen();
    }

    @Override
    public boolean isRefreshable() {
        return false;
    }

    @Override
    public void onHide() {

    }

    @Override
    public JComponent getContent() {
        return cardPanel;
    }

    /**
     * The filter goes to handsController first, because loadChart reads the time period from it
     * and builds its charts through it.
     */
    public void applyFilter(FilterSet filterSet) {
        handsController.setFilter(filterSet);

        if (chartMode) {
            loadTable(filterSet);
        } else {
            loadChart(filterSet);
        }

    }

    /**
     * Needs a selected row in dateTable; its key is a GameDate for every period except HOUR, where
     * the key is the Integer hour itself.
     */
    private void loadTable(final FilterSet filterSet) {
        final TimePeriod timePeriod = dateTableModel.getPeriod();
        final int selectedRow = dateTable.getSelectedRow();
        final int modelRow = dateTable.convertRowIndexToModel(selectedRow);
        final Object rowKey = dateTableModel.getRowKey(modelRow);
        final int periodValue;
        switch (timePeriod) {
            case DAY -> periodValue = DateFormatter2.toDayNumber(((GameDate)rowKey).getDate());
            case WEEK -> periodValue = DateFormatter2.toWeekNumber(((GameDate)rowKey).getDate().toDateTimeAtStartOfDay());
            case MONTH -> periodValue = DateFormatter2.toMonthNumber(((GameDate)rowKey).getDate().toDateTimeAtStartOfDay());
            case YEAR -> {
                final int year = ((GameDate)rowKey).getDate().getYear();
                // Years above 2500 are reduced by 543, for example 2600 becomes 2057, and lower
                // years pass through unchanged.
                periodValue = year > 2500 ? year - 543 : year;
            }
            case WEEKDAY -> periodValue = DateFormatter2.toWeekdayNumber(((GameDate)rowKey).getDate().toDateTimeAtStartOfDay());
            case HOUR -> periodValue = (Integer)rowKey;
            default -> throw new IllegalStateException();
        }

        // These checks use view row indices. Example: with 5 rows and row 4 selected, next is
        // disabled and previous stays enabled.
        navigationBar.setPreviousEnabled(selectedRow > 0);
        navigationBar.setNextEnabled(selectedRow < dateTable.getRowCount() - 1);
        // The label shows the selected row's first model column, which is converted to a view
        // index so that reordered columns still give the right cell.
        navigationBar.setLabel(dateTable.getSelectedValue(dateTable.convertColumnIndexToView(0)).toString());

        // YEAR has its own query, which takes the year number; every other period passes both the
        // period and its number.
        final FutureTask<List<HandRecord2>> task = timePeriod != TimePeriod.YEAR
                ? AnalysisRepository.handsForPeriod(filterSet, timePeriod, periodValue)
                : AnalysisRepository.handsForYear(filterSet, periodValue);

        // The callback returns null only to satisfy Function with a Void result.
        final Function<List<HandRecord2>, Void> uiCode = summaries -> {
            navigationBar.setSummaries(summaries);
            return null;
        };

        final DatabaseQueryRunner<List<HandRecord2>> runner = new DatabaseQueryRunner<>(task, uiCode);
        runner.execute(DatabaseTaskPriority.MEDIUM);
    }

    private void loadChart(final FilterSet filterSet) {
        final TimePeriod timePeriod = handsController.getTimePeriod();
        final FutureTask<List<DateSummary>> task;
        final Function<List<DateSummary>, Void> uiCode;
        // There are four branches: weekday, hour and year each have their own query or chart
        // builder, and all remaining periods share a time-series chart. Each branch refreshes the
        // table before it replaces the chart.
        if (timePeriod == TimePeriod.WEEKDAY) {
            task = AnalysisRepository.handsByWeekday(filterSet);
            uiCode = summaries -> {
                updateTable(summaries);
                final ChartPanel chartPanel = HandsByDaySummary.this.chartPanel;
                chartPanel.setChart(handsController.createWeekdayChart(summaries));
                return null;
            };
        } else if (timePeriod == TimePeriod.HOUR) {
            task = AnalysisRepository.handsByHour(filterSet);
            uiCode = summaries -> {
                updateTable(summaries);
                final ChartPanel chartPanel = HandsByDaySummary.this.chartPanel;
                chartPanel.setChart(handsController.createHourlyChart(summaries));
                return null;
            };
        } else if (timePeriod == TimePeriod.YEAR) {
            task = AnalysisRepository.handsByTimePeriod(filterSet, timePeriod);
            uiCode = summaries -> {
                // Yearly data comes from the same query as the time series and is combined per
                // year by YearlyAggregator before the table and chart see it.
                summaries = YearlyAggregator.aggregateByYear(summaries);
                updateTable(summaries);
                final ChartPanel chartPanel = HandsByDaySummary.this.chartPanel;
                chartPanel.setChart(handsController.createYearlyChart(summaries));
                return null;
            };
        } else {
            task = AnalysisRepository.handsByTimePeriod(filterSet, timePeriod);
            uiCode = summaries -> {
                updateTable(summaries);
                final ChartPanel chartPanel = HandsByDaySummary.this.chartPanel;
                chartPanel.setChart(handsController.createTimeSeriesChart(summaries, timePeriod));
                return null;
            };
        }

        final DatabaseQueryRunner<List<DateSummary>> runner = new DatabaseQueryRunner<>(task, uiCode);
        runner.execute(DatabaseTaskPriority.MEDIUM);
    }

    /**
     * Remembers the first-column value of the selected row, reloads the rows, and selects the row
     * with that value again, so the selection is kept across reloads by value rather than by
     * position.
     */
    private void updateTable(final List<DateSummary> summaries) {
        final Object rowKey = dateTable.getSelectedValue(0);
        dateTableModel.loadRows(handsController.getTimePeriod(), summaries);
        dateTable.selectRowWithValue(0, rowKey);
    }

    @Override
    public void onAttach() {
        // Runs on every attach, installing TableComponentGroup on the navigation bar's toolbar
        // controller each time this tab is selected.
        TableComponentGroup.installOn(navigationBar.getToolBarController());
    }

    @Override
    public void setActive(boolean active) {
        final ThemeManager themeManager = ThemeManager.getInstance();
        themeManager.applyTheme(cardPanel);
        final Component[] children = cardPanel.getComponents();
        for (Component child : children) {
            themeManager.applyThemeToComponent(child);
        }
        themeManager.applyTheme(navigationBar);
    }

    @Override
    public void showOnboarding() {
        // Panels
        final List<JComponent> panels = new ArrayList<>();
        panels.add(HandsChartPanel.getToolbarPanel());
        panels.add(getContent());
        panels.add(getContent());
        panels.add(getContent());

        // Texts
        final List<String> texts = new ArrayList<>();
        texts.add(translate("onboarding.help.text.ring.games.hands.by.date.1"));
        texts.add(translate("onboarding.help.text.ring.games.hands.by.date.2"));
        texts.add(translate("onboarding.help.text.ring.games.hands.by.date.3"));
        texts.add(translate("onboarding.help.text.ring.games.hands.by.date.link" + (AppConstants.sharkScopeBuild ? ".ssd" : ".pcp")));

        // Bubbles
        final List<HelpBubble> bubbles = new ArrayList<>();
        bubbles.add(new HelpBubble(BubblePosition.RIGHT, -1000, 0, true));
        bubbles.add(new HelpBubble(BubblePosition.CENTER, 0, -200, true));
        bubbles.add(new HelpBubble(BubblePosition.CENTER, 0, 200, true));
        bubbles.add(new HelpBubble(BubblePosition.CENTER, 0, 0, true));

        HelpBubbles.show(getName(), panels, texts, bubbles);
    }

}
