/*
 * Shows tournament results by date at three drill-down levels, swapped as cards in one CardLayout:
 * a chart and table of totals per time period, the tournaments in the selected period, and the
 * hands of the selected tournament. The state field records which card is visible, and applyFilter
 * runs only the query for that card. Each query runs through DatabaseQueryRunner, and its callback
 * fills the model. Each level reads the selection of the level above it. The summary row gives the
 * period for the tournaments query, and the tournaments row gives the tournament for the hands
 * query. Selections are kept across reloads by looking up the old value again.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.database.customformulas.AnalysisRepository;
import com.ixmemex.evlador.database.tournament.TournamentQueries;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.filter.TimePeriodFilter;
import com.ixmemex.evlador.filter.TournamentFilter;
import com.ixmemex.evlador.gui.ChartPanelFactory;
import com.ixmemex.evlador.gui.ChartUtils2;
import com.ixmemex.evlador.gui.DatabaseQueryRunner;
import com.ixmemex.evlador.gui.HandNavigationListener;
import com.ixmemex.evlador.gui.TimePeriodAggregator;
import com.ixmemex.evlador.gui.TournamentEditor;
import com.ixmemex.evlador.gui.TournamentsByDateController;
import com.ixmemex.evlador.gui.charts.ChartMenus;
import com.ixmemex.evlador.gui.components.FilterBar;
import com.ixmemex.evlador.gui.components.FilterToolbar;
import com.ixmemex.evlador.gui.help.BubblePosition;
import com.ixmemex.evlador.gui.help.HelpBubble;
import com.ixmemex.evlador.gui.help.HelpBubbles;
import com.ixmemex.evlador.gui.tables.DescendingResultsTable;
import com.ixmemex.evlador.gui.tables.TournamentByDayTableModel;
import com.ixmemex.evlador.gui.tables.TournamentSummaryTable;
import com.ixmemex.evlador.gui.tables.TournamentTableModel;
import com.ixmemex.evlador.model.SummaryRecord;
import com.ixmemex.evlador.model.TimePeriod;
import com.ixmemex.evlador.model.tournaments.Tournament;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;
import com.evlador.parser.model.TableType;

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

public class TournamentsByDateSummary extends AbstractTabPanel {

    /**
     * Holds the current filter and time period and builds the charts, so applyFilter stores the
     * filter here before any load.
     */
    private final TournamentsByDateController controller = new TournamentsByDateController();

    private final FilterBar handsPanel;
    private final FilterToolbar toolbar;
    private final CardLayout cardLayout = new CardLayout();
    private final JPanel cardPanel = new JPanel(cardLayout);

    private final TournamentByDayTableModel summaryModel = new TournamentByDayTableModel();
    private final DescendingResultsTable summaryTable;
    private final ChartPanel chartPanel = ChartUtils2.createChartPanel();

    private final TournamentTableModel tournamentsModel;
    private final TournamentSummaryTable tournamentsTable;

    /**
     * Starts at SUMMARY, matching the card shown at the end of the constructor. Each constant's
     * name() is also its card key in cardPanel.
     */
    private State state = State.SUMMARY;

    public enum State {
        SUMMARY, TOURNAMENTS, HANDS
    }

    public TournamentsByDateSummary(MainWindow mainWindow) {
        super("tournamentsByDaySummary", Translations.get("summaries.tournamentsbydate"));

        // The summary table is built first because the toolbar is made from it. Its listener
        // drills down to the tournaments card.
        summaryTable = new DescendingResultsTable(summaryModel, e -> showState(State.TOURNAMENTS));
        JComponent chartPane = ChartPanelFactory.createChartPanel(controller, summaryTable, summaryModel, chartPanel);

        AbstractAction showSummaryAction = new AbstractAction(Translations.get("filter.tournament.alltournaments")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                showState(State.SUMMARY);
            }
        };
        AbstractAction showHandsAction = new AbstractAction("") {
            @Override
            public void actionPerformed(ActionEvent e) {
                showState(State.HANDS);
            }
        };
        toolbar = new FilterToolbar(summaryTable, showSummaryAction, showHandsAction);
        // The tournaments model and table are owned by the toolbar and must exist before
        // handsPanel, which is built on that table.
        tournamentsModel = toolbar.getTableModel();
        tournamentsTable = toolbar.getTable();

        AbstractAction showTournamentsAction = new AbstractAction(Translations.get("filter.tournament.alltournaments")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                showState(State.TOURNAMENTS);
            }
        };
        handsPanel = new FilterBar(tournamentsTable, showTournamentsAction);
        handsPanel.getHandsView().setMainWindow(mainWindow);

        // Cards are registered under State names, so showState can switch cards by calling
        // state.name().
        cardPanel.add(chartPane, State.SUMMARY.name());
        cardPanel.add(toolbar, State.TOURNAMENTS.name());
        cardPanel.add(handsPanel, State.HANDS.name());

        ThemeManager.getInstance().applyTheme(cardPanel);

        cardLayout.show(cardPanel, state.name());

        showOnboarding();
    }

    /**
     * The field is updated before the main frame controller is asked to refresh the selected
     * screen, so anything that refresh triggers sees the new state.
     */
    private void showState(State state) {
        this.state = state;
        cardLayout.show(cardPanel, this.state.name());
        Launcher.getInstance().getMainFrameController().refreshSelectedScreen();
    }

    @Override
    public boolean isRefreshable() {
        return false;
    }

    /**
     * Runs only when a tournament row is selected. The view row is converted to a model row
     * because sorting can reorder the view. It then opens an editor for that tournament, and the
     * screen is refreshed if the editor reports a save.
     */
    @Override
    public void onHide() {
        int i = tournamentsTable.getSelectedRow();
        if (i < 0) {
            return;
        }
        int modelRow = tournamentsTable.convertRowIndexToModel(i);
        Tournament tournament = tournamentsModel.getTournament(modelRow);
        TournamentEditor tournamentEditor = new TournamentEditor(tournament.getTournamentId());
        tournamentEditor.setListener(new HandNavigationListener(tournamentEditor, tournamentsTable, tournamentsModel));
        tournamentEditor.setDialogVisible(true);
        if (tournamentEditor.isSaved()) {
            Launcher.getInstance().getMainFrameController().refreshSelectedScreen();
        }
    }

    @Override
    public JComponent getContent() {
        return cardPanel;
    }

    @Override
    public void applyFilter(FilterSet filter) {
        controller.setFilter(filter);
        // Only the visible card's data is queried; the other cards are left as they were until
        // they are shown.
        switch (state) {
            case SUMMARY:
                loadSummary(filter);
                break;
            case TOURNAMENTS:
                loadTournaments(filter);
                break;
            case HANDS:
                loadHands(filter);
                break;
        }
    }

    /**
     * The selected summary row's key and the model's current period become a TimePeriodFilter,
     * which is added to the given filters.
     */
    private void loadTournaments(final FilterSet filterSet) {
        final TimePeriod timePeriod = summaryModel.getPeriod();
        final int viewIndex = summaryTable.getSelectedRow();
        int modelIndex = summaryTable.convertRowIndexToModel(viewIndex);
        TimePeriodFilter filter = TimePeriodAggregator.createFilter(timePeriod, summaryModel.getRowKey(modelIndex));
        // The previous/next buttons follow the selected view row. Example: with 10 rows, row 0
        // disables previous, and row 9 disables next because 9 is not less than 10 - 1.
        toolbar.setPreviousEnabled(viewIndex > 0);
        toolbar.setNextEnabled(viewIndex < summaryTable.getRowCount() - 1);
        toolbar.setTitle(summaryTable.getSelectedValue(0).toString());
        // The query runs off the UI through DatabaseQueryRunner at MEDIUM priority; the model is
        // only replaced in onSuccess.
        FutureTask<List<Tournament>> task = TournamentQueries.findTournaments(filterSet.withCriterion(filter));
        Function<List<Tournament>, Void> onSuccess = tournaments -> {
            // Keep the selected tournament across the reload.
            Object old = tournamentsTable.getSelectedValue(2);
            tournamentsModel.setTournaments(tournaments);
            tournamentsTable.selectValue(2, old);
            return null;
        };
        new DatabaseQueryRunner<>(task, onSuccess).execute(DatabaseTaskPriority.MEDIUM);
    }

    protected void loadHands(final FilterSet filterSet) {
        // Column 2 of the model holds the Tournament, and it is mapped to a view column in case
        // the columns were moved. With nothing selected, no query is made.
        Tournament selectedTournament = (Tournament) tournamentsTable.getSelectedValue(tournamentsTable.convertColumnIndexToView(2));
        if (selectedTournament == null) {
            return;
        }
        FilterSet newFilter = filterSet.withCriterion(new TournamentFilter(selectedTournament));
        int row = tournamentsTable.getSelectedRow();
        // Same previous/next rule as in loadTournaments, here applied to the tournaments table
        // rows.
        handsPanel.setPreviousEnabled(row > 0);
        handsPanel.setNextEnabled(row < tournamentsTable.getRowCount() - 1);
        handsPanel.setTitle(selectedTournament.toString());

        FutureTask task = AnalysisRepository.findHands(newFilter, TableType.TOURNAMENTS);
        Function<List, Void> onSuccess = handRecordList -> {
            handsPanel.setHands(handRecordList);
            return null;
        };
        new DatabaseQueryRunner<>(task, onSuccess).execute(DatabaseTaskPriority.MEDIUM);
    }

    private void loadSummary(FilterSet filterSet) {
        // The time period is read from the controller once and captured by the callbacks, so all
        // branches label and chart with the same period.
        final TimePeriod timePeriod = controller.getTimePeriod();

        FutureTask<List<SummaryRecord>> task;
        Function<List<SummaryRecord>, Void> onSuccess;
        // WEEKDAY and HOUR have their own queries and charts; every other period except YEAR goes
        // through findByPeriod and a time-series chart.
        if (timePeriod == TimePeriod.WEEKDAY) {
            task = TournamentQueries.findByWeekday(filterSet);
            onSuccess = summaryRecordList -> {
                setSummaryRows(summaryRecordList);
                chartPanel.setChart(controller.createWeekdayChart(summaryRecordList));
                return null;
            };
        } else if (timePeriod == TimePeriod.HOUR) {
            task = TournamentQueries.findByHour(filterSet);
            onSuccess = summaryRecordList -> {
                setSummaryRows(summaryRecordList);
                chartPanel.setChart(controller.createHourlyChart(summaryRecordList));
                return null;
            };
        } else if (timePeriod == TimePeriod.YEAR) {
            // Years are built from the monthly figures.
            task = TournamentQueries.findByPeriod(filterSet, TimePeriod.MONTH);
            onSuccess = summaryRecordList -> {
                // The monthly records are reduced to one record per year before they fill both the
                // table and the yearly chart.
                List<SummaryRecord> list = TimePeriodAggregator.aggregateByYear(summaryRecordList);
                setSummaryRows(list);
                chartPanel.setChart(controller.createYearlyChart(list));
                return null;
            };
        } else {
            task = TournamentQueries.findByPeriod(filterSet, timePeriod);
            onSuccess = summaryRecordList -> {
                setSummaryRows(summaryRecordList);
                chartPanel.setChart(controller.createTimeSeriesChart(summaryRecordList, timePeriod));
                return null;
            };
        }
        new DatabaseQueryRunner<>(task, onSuccess).execute(DatabaseTaskPriority.MEDIUM);
    }

    /**
     * Reloads the model with the controller's current period, then selects again the row whose
     * column-0 value matches the one selected before.
     */
    private void setSummaryRows(List<SummaryRecord> summaryRecordList) {
        // Keep the selected row across the reload.
        Object old = summaryTable.getSelectedValue(0);
        ((TournamentByDayTableModel) summaryTable.getModel()).load(controller.getTimePeriod(), summaryRecordList);
        summaryTable.selectValue(0, old);
    }

    @Override
    public void onAttach() {
        TableComponentGroup.installOn(handsPanel.getHandsView());
    }

    @Override
    public void setActive(boolean active) {
        // The theme is reapplied to the card panel and to each of its direct child cards, whatever
        // value active has.
        ThemeManager theme = ThemeManager.getInstance();
        theme.applyTheme(getContent());
        for (Component component : getContent().getComponents()) {
            theme.applyThemeToComponent(component);
        }
    }

    @Override
    public void showOnboarding() {
        // The components, texts and bubbles lists are matched by index, five entries each. Entry i
        // of each list forms one help step, so all three lists must keep the same order and
        // length.
        List<JComponent> components = new ArrayList<>();
        components.add(ChartPanelFactory.getChartTypeComboBox());
        components.add(ChartMenus.getMenuComponent());
        components.add(chartPanel);
        components.add(summaryTable);
        components.add(chartPanel);

        List<String> text = new ArrayList<>();
        text.add(Translations.get("onboarding.help.text.tournaments.tournaments.by.date.1"));
        text.add(Translations.get("onboarding.help.text.tournaments.tournaments.by.date.2"));
        text.add(Translations.get("onboarding.help.text.tournaments.tournaments.by.date.3"));
        text.add(Translations.get("onboarding.help.text.tournaments.tournaments.by.date.4"));
        // The last help text's key ends in ".ssd" or ".pcp", chosen by AppConstants.SSD_EDITION.
        String linkText = Translations.get("onboarding.help.text.tournaments.tournaments.by.date.link" + (AppConstants.SSD_EDITION ? ".ssd" : ".pcp"));
        text.add(linkText);

        List<HelpBubble> bubbles = new ArrayList<>();
        bubbles.add(new HelpBubble(BubblePosition.RIGHT, 0, 0, true));
        bubbles.add(new HelpBubble(BubblePosition.LEFT, 0, 0, true));
        bubbles.add(new HelpBubble(BubblePosition.CENTER, 0, 0, true));
        // The last two bubbles are both centred, and their vertical offsets (-50 and 200) move
        // them up or down from that centre.
        bubbles.add(new HelpBubble(BubblePosition.CENTER, 0, -50, true));
        bubbles.add(new HelpBubble(BubblePosition.CENTER, 0, 200, true));

        HelpBubbles.show(getName(), components, text, bubbles);
    }
}
