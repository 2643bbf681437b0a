/*
 * Shows hands played, grouped by time period, on two cards in one CardLayout. The first card holds
 * the chart and summary table built by HandsByDateChartPanel; the last holds a toolbar listing the
 * hands of one selected period. applyFilter records the filter and reloads whichever card is
 * visible. Activating a table row switches to the hand list and loads it through refreshTable, and
 * the toolbar's all hands action switches back. Both loads run as DatabaseTasks whose callbacks
 * update the table model and chart, or the toolbar's hand list.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.database.HandQueries;
import com.ixmemex.evlador.database.SimpleDate;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.gui.ChartPanels;
import com.ixmemex.evlador.gui.DatabaseTask;
import com.ixmemex.evlador.gui.HandsByDateController;
import com.ixmemex.evlador.gui.HandsByDateChartPanel;
import com.ixmemex.evlador.gui.TimePeriod;
import com.ixmemex.evlador.gui.components.ButtonPanel;
import com.ixmemex.evlador.gui.help.BubblePosition;
import com.ixmemex.evlador.gui.help.HelpBubbleConfig;
import com.ixmemex.evlador.gui.help.OnboardingHelp;
import com.ixmemex.evlador.gui.tables.ActionTable;
import com.ixmemex.evlador.model.DateSummaryRow;
import com.ixmemex.evlador.model.HandsByDayTableModel;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.AppSettings;
import com.ixmemex.evlador.util.DateMath;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.function.Function;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jfree.chart.ChartPanel;

public class HandsByDaySummaryPanel extends SourceListComponent {

    private final ButtonPanel toolbar;
    private final CardLayout cardLayout = new CardLayout();
    private final JPanel cardPanel = new JPanel(cardLayout);

    private final HandsByDayTableModel summaryModel = new HandsByDayTableModel();
    private final ActionTable table;
    private final ChartPanel chartPanel = ChartPanels.createChartPanel();
    private final HandsByDateController controller = new HandsByDateController();
    /**
     * True while the hand list card is visible; it decides which card applyFilter reloads.
     */
    private boolean showingSelectedDay = false;
    /**
     * Last filter passed to applyFilter, reused when a row is activated; it is null until
     * applyFilter is first called.
     */
    private FilterSet currentFilter;

    public HandsByDaySummaryPanel(MainPanel mainPanel) {
        super("handsByDaySummary", Messages2.getMessage("summaries.handsbydate"));
        // Activating a row flips to the hand list and loads it with the most recent filter.
        this.table = new ActionTable(summaryModel, event -> {
            showCard(true);
            refreshTable(currentFilter);
        });

        final JComponent contentPanel = HandsByDateChartPanel.create(controller, table, summaryModel,
                chartPanel);

        this.toolbar = new ButtonPanel(table, new AbstractAction(Messages2.getMessage("filter.hands.allhands")) {
            public void actionPerformed(ActionEvent e) {
                showCard(false);
            }
        });
        toolbar.getHandTable().setMainPanel(mainPanel);


        // Card order matters: showCard uses first and last rather than the card names, so the
        // chart view must be added first and the hand list last.
        cardPanel.add(contentPanel, "first");
        cardPanel.add(toolbar, "last");

        cardLayout.first(cardPanel);

        refreshData();
    }

    private void showCard(boolean value) {
        showingSelectedDay = value;
        if (!value) {
            cardLayout.first(cardPanel);
        } else {
            cardLayout.last(cardPanel);
        }
        // The main frame controller refreshes its actions after every switch.
        Launcher.getInstance().getMainFrameController().refreshActions();
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public void onShow() {
    }

    @Override
    public JComponent getComponent() {
        return cardPanel;
    }


    @Override
    public void applyFilter(FilterSet filterSet) {
        controller.setFilter(filterSet);
        currentFilter = filterSet;

        if (showingSelectedDay) {
            refreshTable(filterSet);
        } else {
            // While the chart is showing, only the chart side reloads; the hand list is reloaded
            // the next time a row is activated.
            refreshChart(filterSet);
        }

    }

    private void refreshTable(final FilterSet filterSet) {
        final TimePeriod period = summaryModel.getTimePeriod();

        int selectedRow = table.getSelectedRow();
        // The view row is converted to a model row so that the right key is read when the table is
        // sorted.
        int modelRow = table.convertRowIndexToModel(selectedRow);
        Object rowKey = summaryModel.getRowKey(modelRow);

        // Turns the row key into the number the hand query expects for the period. DAY, WEEK,
        // MONTH and WEEKDAY use DateMath, YEAR uses the plain year, and HOUR uses the key itself,
        // which is stored as an Integer. Any other period throws IllegalStateException.
        int value;
        switch (period) {
            case DAY:
                value = DateMath.dayNumberOfDate(((SimpleDate) rowKey).getDate());
                break;
            case WEEK:
                value = DateMath.weekNumber(((SimpleDate) rowKey).getDate().toDateTimeAtStartOfDay());
                break;
            case MONTH:
                value = DateMath.monthNumber(((SimpleDate) rowKey).getDate().toDateTimeAtStartOfDay());
                break;
            case YEAR:
                int year = ((SimpleDate) rowKey).getDate().getYear();
                // Buddhist calendar years are shifted back to Gregorian years
                if (year > 2500) {
                    // For example, 2567 becomes 2024.
                    year -= 543;
                }
                value = year;
                break;
            case WEEKDAY:
                value = DateMath.dayOfWeek(((SimpleDate) rowKey).getDate().toDateTimeAtStartOfDay());
                break;
            case HOUR:
                value = (Integer) rowKey;
                break;
            default:
                throw new IllegalStateException();
        }

        // Previous is enabled unless the first row is selected, and next unless the last row is;
        // with five rows and row 4 selected, only previous is enabled.
        toolbar.setPreviousEnabled(selectedRow > 0);
        toolbar.setNextEnabled(selectedRow < table.getRowCount() - 1);

        int viewIndex = table.convertColumnIndexToView(0);
        // The toolbar title is the shown value of model column 0 in the selected row.
        Object requestedValue = table.getSelectedValue(viewIndex);
        toolbar.setTitle(requestedValue.toString());


        final FutureTask handRows;
        // YEAR has its own query that takes the year number; every other period passes the period
        // and the value to getHandsByDate.
        if (period != TimePeriod.YEAR) {
            handRows = HandQueries.getHandsByDate(filterSet, period, value);
        } else {
            handRows = HandQueries.getHandsByYear(filterSet, value);
        }

        Function<List, Void> function = rows -> {
            toolbar.setHands(rows);
            return null;
        };

        final DatabaseTask<List, Void> task =
                new DatabaseTask<>(handRows, function);
        task.execute(DatabaseTaskPriority.MEDIUM);
    }

    private void refreshChart(final FilterSet filterSet) {
        // The period picks the query and the chart builder. WEEKDAY and HOUR have their own
        // queries and charts, YEAR merges the date rows into one row per year, and every other
        // period draws a time series from the date rows.
        final TimePeriod period = controller.getTimePeriod();

        final FutureTask<List<DateSummaryRow>> dateRows;
        Function<List<DateSummaryRow>, Void> function;

        if (period == TimePeriod.WEEKDAY) {
            dateRows = HandQueries.getHandsByWeekDay(filterSet);
            function = rows -> {
                updateRows(rows);
                chartPanel.setChart(controller.createWeekdayChart(rows));
                return null;
            };
        } else if (period == TimePeriod.HOUR) {
            dateRows = HandQueries.getHandsByHour(filterSet);
            function = rows -> {
                updateRows(rows);
                chartPanel.setChart(controller.createHourlyChart(rows));
                return null;
            };
        } else if (period == TimePeriod.YEAR) {
            dateRows = HandQueries.getHandsPlayedByDate(filterSet, period);
            function = rows -> {

                // Merge rows of the same year; averages are weighted by the number of hands
                final Map<Integer, DateSummaryRow> map = new HashMap<>();
                for (DateSummaryRow dateSummaryRow : rows) {
                    // Each date row is mapped to its year number, and the merged row is placed at
                    // the date DateMath gives for that year.
                    int yearNumber = DateMath.yearNumber(((SimpleDate) dateSummaryRow.getKey()).getDate().toDateTimeAtStartOfDay());
                    SimpleDate position = new SimpleDate(DateMath.dateOfYear(yearNumber).toLocalDate());

                    final DateSummaryRow row;
                    if (map.containsKey(yearNumber)) {
                        DateSummaryRow old = map.get(yearNumber);
                        final long numHands = dateSummaryRow.getHandCount() + old.getHandCount();
                        // Weighted with integer division: 100 hands at 50 and 300 hands at 10 give
                        // (5000 + 3000) / 400 = 20. The win rate is weighted the same way.
                        long averageBB = (dateSummaryRow.getAverageBigBlind() * dateSummaryRow.getHandCount() + old.getAverageBigBlind() *
                                old.getHandCount()) / numHands;
                        long winRate = (dateSummaryRow.getWinRate() * dateSummaryRow.getHandCount() + old.getWinRate() *
                                old.getHandCount()) / numHands;

                        // Amounts won and big blinds won are plain sums.
                        long amountWon = dateSummaryRow.getAmountWon() + old.getAmountWon();
                        long bbWon = dateSummaryRow.getBigBlindsWon() + old.getBigBlindsWon();
                        row = new DateSummaryRow(position, numHands, amountWon, winRate, bbWon, averageBB);
                    } else {
                        // A year's first row is copied with the year position as its key.
                        row = new DateSummaryRow(position, dateSummaryRow.getHandCount(), dateSummaryRow.getAmountWon(),
                                dateSummaryRow.getWinRate(), dateSummaryRow.getBigBlindsWon(), dateSummaryRow.getAverageBigBlind());
                    }

                    map.put(yearNumber, row);
                }
                final ArrayList<DateSummaryRow> summaryRows = new ArrayList<>(map.values());
                // HashMap values have no defined order, so the merged rows are sorted by key
                // before the table and chart are updated.
                Collections.sort(summaryRows, new Comparator<DateSummaryRow>() {
                    @Override
                    public int compare(DateSummaryRow o1, DateSummaryRow o2) {
                        return o1.getKey().compareTo(o2.getKey());
                    }
                });

                updateRows(summaryRows);
                chartPanel.setChart(controller.createYearlyChart(summaryRows));
                return null;
            };
        } else {
            dateRows = HandQueries.getHandsPlayedByDate(filterSet, period);
            function = rows -> {
                updateRows(rows);
                chartPanel.setChart(controller.createTimeSeriesChart(rows, period));
                return null;
            };
        }

        final DatabaseTask<List<DateSummaryRow>, Void> task =
                new DatabaseTask<>(dateRows, function);
        task.execute(DatabaseTaskPriority.MEDIUM);
    }

    private void updateRows(List<DateSummaryRow> rows) {
        // Reads the selected value in column 0 before setData and selects it again afterwards, so
        // a reload keeps the selection on the same value.
        Object selectedHandType = table.getSelectedValue(0);
        summaryModel.setData(controller.getTimePeriod(), rows);
        table.setSelectedValue(0, selectedHandType);
    }

    @Override
    public void refresh() {
        // Points TableActions at the toolbar's hand table on each refresh.
        TableActions.setTable(toolbar.getHandTable());
    }

    @Override
    public void setActive(boolean active) {
        // Applies the theme to the card panel and to each card; the active flag is not consulted.
        final ThemeManager tm = ThemeManager.getInstance();
        tm.applyTheme(this.cardPanel);

        for (Component c: this.cardPanel.getComponents()) {
            tm.applyTheme(c);
        }
    }

    @Override
    public void refreshData() {
        // Each of the four lists has four entries, in matching order: the chart control panel,
        // then this panel three times with different bubble settings.
        List<Component> components = new ArrayList<>();
        components.add(HandsByDateChartPanel.getControlPanel());
        components.add(getComponent());
        components.add(getComponent());
        components.add(getComponent());

        List<String> helpText = new ArrayList<>();
        // These keys are the ring games ones; this panel uses them for every table type.
        helpText.add(Messages2.getMessage("onboarding.help.text.ring.games.hands.by.date.1"));
        helpText.add(Messages2.getMessage("onboarding.help.text.ring.games.hands.by.date.2"));
        helpText.add(Messages2.getMessage("onboarding.help.text.ring.games.hands.by.date.3"));
        helpText.add(Messages2.getMessage("onboarding.help.text.ring.games.hands.by.date.link" +
                (AppSettings.SHARKSCOPE_AUTHENTICATED ? ".ssd" : ".pcp")));


        List<HelpBubbleConfig> bubbleConfigs = new ArrayList<>();
        // The first bubble is placed RIGHT with an x offset of -1000; the second and third are
        // centered with y offsets of -200 and 200; the last is centered with no offset.
        bubbleConfigs.add(new HelpBubbleConfig(BubblePosition.RIGHT, -1000, 0, true));
        bubbleConfigs.add(new HelpBubbleConfig(BubblePosition.CENTER, 0, -200, true));
        bubbleConfigs.add(new HelpBubbleConfig(BubblePosition.CENTER, 0, 200, true));
        bubbleConfigs.add(new HelpBubbleConfig(BubblePosition.CENTER, 0, 0, true));

        OnboardingHelp.register(getKey(), components, helpText, bubbleConfigs);

    }
}
