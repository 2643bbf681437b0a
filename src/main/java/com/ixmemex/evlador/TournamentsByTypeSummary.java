/*
 * A tab with three drill-down levels shown as cards: tournaments grouped by type, the tournaments
 * of the selected type, and the hands of the selected tournament. currentState chooses which card
 * is visible and which query applyFilter runs. showState switches the card and then asks the main
 * frame controller to refresh the selected screen. Each query runs through DatabaseQueryRunner at
 * medium priority, and its success callback fills the table on that card. A deeper level reads its
 * key from the row selected one level up, so the order summary, tournaments, hands matters.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.database.customformulas.AnalysisRepository;
import com.ixmemex.evlador.database.tournament.TournamentQueries;
import com.ixmemex.evlador.filter.TournamentBuyInFilter;
import com.ixmemex.evlador.filter.TournamentFilter;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.filter.TournamentSizeFilter;
import com.ixmemex.evlador.gui.DatabaseQueryRunner;
import com.ixmemex.evlador.gui.components.FilterBar;
import com.ixmemex.evlador.gui.components.FilterToolbar;
import com.ixmemex.evlador.gui.TablePanelFactory;
import com.ixmemex.evlador.gui.TournamentEditor;
import com.ixmemex.evlador.gui.HandNavigationListener;
import com.ixmemex.evlador.gui.help.BubblePosition;
import com.ixmemex.evlador.gui.help.HelpBubble;
import com.ixmemex.evlador.gui.help.HelpBubbles;
import com.ixmemex.evlador.gui.tables.AscendingResultsTable;
import com.ixmemex.evlador.gui.tables.TournamentByTypeTableModel;
import com.ixmemex.evlador.gui.tables.TournamentSummaryTable;
import com.ixmemex.evlador.gui.tables.TournamentTableModel;
import com.ixmemex.evlador.model.TournamentRow;
import com.ixmemex.evlador.model.tournaments.TournamentTypeKey;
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

public class TournamentsByTypeSummary extends AbstractTabPanel {

    /**
     * The constant names double as card names in the card panel.
     */
    public enum State {SUMMARY, TOURNAMENTS, HANDS}

    private final FilterBar tournamentsPanel;
    private final FilterToolbar filterBar;
    private final CardLayout cardLayout = new CardLayout();
    private final JPanel cardPanel = new JPanel(cardLayout);
    private final TournamentByTypeTableModel summaryModel = new TournamentByTypeTableModel();
    private final AscendingResultsTable summaryTable;
    private final TournamentTableModel handsTableModel;
    private final TournamentSummaryTable handsTable;
    /**
     * Starts at the summary level and decides both the visible card and the refresh done by
     * applyFilter.
     */
    private State currentState = State.SUMMARY;

    public TournamentsByTypeSummary(MainWindow mainWindow) {
        super("tournamentsByTypeSummary", Translations.get("summaries.tournamentsbytype"));

        // The callback passed to the summary table moves down to the tournaments level.
        this.summaryTable = new AscendingResultsTable(summaryModel, event -> showState(State.TOURNAMENTS));
        JComponent summaryPanel = TablePanelFactory.createTablePanel(summaryTable, summaryModel);

        // This toolbar is the tournaments-level card; its first action goes back to the summary
        // and its second, with an empty label, goes down to the hands level.
        this.filterBar = new FilterToolbar(summaryTable, new AbstractAction(Translations.get("filter.tournament.alltournaments")) {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                showState(State.SUMMARY);
            }
        }, new AbstractAction("") {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                showState(State.HANDS);
            }
        });
        // The toolbar's table and model hold the tournaments list; onHide and refreshHands read
        // the selected tournament from them.
        this.handsTableModel = filterBar.getTableModel();
        this.handsTable = filterBar.getTable();

        // This bar is the hands-level card, built around the tournaments table; its action returns
        // to the tournaments level.
        this.tournamentsPanel = new FilterBar(handsTable, new AbstractAction(Translations.get("filter.tournament.alltournaments")) {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                showState(State.TOURNAMENTS);
            }
        });
        this.tournamentsPanel.getTable().setMainWindow(mainWindow);


        // Cards are registered under State names so showState can switch with state.name().
        cardPanel.add(summaryPanel, State.SUMMARY.name());
        cardPanel.add(filterBar, State.TOURNAMENTS.name());
        cardPanel.add(tournamentsPanel, State.HANDS.name());

        ThemeManager.getInstance().applyTheme(cardPanel);

        // Shows the SUMMARY card first, then the onboarding bubbles are requested during
        // construction.
        cardLayout.show(cardPanel, currentState.name());
        showOnboarding();
    }

    private void showState(State state) {
        this.currentState = state;
        // The state is stored before the refresh request, so an applyFilter reached from that
        // refresh loads data for the new level.
        cardLayout.show(cardPanel, currentState.name());
        Launcher.getInstance().getMainFrameController().refreshSelectedScreen();
    }

    @Override
    public boolean isRefreshable() {
        return false;
    }

    @Override
    public void onHide() {
        // Reads the selected row of the tournaments table, and does nothing when no row is selected.
        int selectedRow = handsTable.getSelectedRow();
        if (selectedRow < 0) {
            return;
        }
        // The selected view row is converted to a model row because the view order can differ from
        // the model order once the table is sorted.
        int selectedRowInModelCoordinates = handsTable.convertRowIndexToModel(selectedRow);
        Tournament tournament = handsTableModel.getTournament(selectedRowInModelCoordinates);
        TournamentEditor tournamentEditor = new TournamentEditor(tournament.getTournamentId());
        // The listener gets the editor, the tournaments table and its model.
        tournamentEditor.setListener(new HandNavigationListener(tournamentEditor, handsTable, handsTableModel));
        tournamentEditor.setDialogVisible(true);
        // A refresh is requested only when the editor reports a save after setDialogVisible
        // returns.
        if (tournamentEditor.isSaved()) {
            Launcher.getInstance().getMainFrameController().refreshSelectedScreen();
        }
    }

    @Override
    public JComponent getContent() {
        return cardPanel;
    }

    @Override
    public void applyFilter(FilterSet filterSet) {
        // Every State value has a case, so each filter change reloads exactly the visible level.
        switch (currentState) {
            case SUMMARY:
                refreshSummary(filterSet);
                break;
            case TOURNAMENTS:
                refreshTournaments(filterSet);
                break;
            case HANDS:
                refreshHands(filterSet);
                break;
        }
    }

    public void refreshTournaments(FilterSet filterSet) {
        // Relies on a selected summary row; its model row supplies the tournament type key.
        final int selectedRow = summaryTable.getSelectedRow();
        final int selectedRowInModelCoordinates = summaryTable.convertRowIndexToModel(selectedRow);
        TournamentTypeKey key = summaryModel.getRow(selectedRowInModelCoordinates).getTournamentKey();

        // Previous and next follow the view position, e.g. with 5 rows and row 4 selected, next is
        // disabled and previous enabled.
        filterBar.setPreviousEnabled(selectedRow > 0);
        filterBar.setNextEnabled(selectedRow < summaryTable.getRowCount() - 1);
        // The title is column 0 of the selected summary row.
        filterBar.setTitle(summaryTable.getSelectedValue(0).toString());

        // The incoming filters get two extra criteria built from the key's size and room.
        FutureTask task = TournamentQueries.findTournaments(filterSet
                .withCriterion(new TournamentSizeFilter(key.getSize()))
                .withCriterion(new TournamentBuyInFilter(key.getRoom())));

        Function<List, Void> onSuccess = rows -> {
            // keep the selected tournament across the reload
            Object value = handsTable.getSelectedValue(2);
            // Replaces the tournament rows once the query succeeds.
            handsTableModel.setTournaments(rows);
            handsTable.restoreSelection(2, value);
            return null;
        };

        new DatabaseQueryRunner<List>(task, onSuccess).execute(DatabaseTaskPriority.MEDIUM);
    }

    protected void refreshHands(FilterSet filterSet) {
        // Model column 2 is converted to its view index before reading, and the value is cast to
        // Tournament; a tournament row must be selected.
        Tournament tournament = (Tournament) handsTable.getSelectedValue(handsTable.convertColumnIndexToView(2));
        FilterSet updatedFilterSet = filterSet.withCriterion(new TournamentFilter(tournament));
        final int selectedRow = handsTable.getSelectedRow();

        // Previous and next are set from the tournament row's view position, as on the tournaments
        // level.
        tournamentsPanel.setPreviousEnabled(selectedRow > 0);
        tournamentsPanel.setNextEnabled(selectedRow < handsTable.getRowCount() - 1);
        tournamentsPanel.setTitle(tournament.toString());

        // The hand query adds the selected tournament as a criterion and is limited to the
        // tournaments table type.
        FutureTask task = AnalysisRepository.findHands(updatedFilterSet, TableType.TOURNAMENTS);
        Function<List, Void> onSuccess = hands -> {
            tournamentsPanel.setHands(hands);
            return null;
        };

        new DatabaseQueryRunner<List>(task, onSuccess).execute(DatabaseTaskPriority.MEDIUM);
    }

    public void refreshSummary(FilterSet filterSet) {
        FutureTask task = TournamentQueries.findTournamentsByType(filterSet);
        Function<List<TournamentRow>, Void> onSuccess = rows -> {
            updateSummaryRows(rows);
            return null;
        };

        new DatabaseQueryRunner<List<TournamentRow>>(task, onSuccess).execute(DatabaseTaskPriority.MEDIUM);
    }

    private void updateSummaryRows(List<TournamentRow> rows) {
        // keep the selected row across the reload
        Object value = summaryTable.getSelectedValue(0);
        ((TournamentByTypeTableModel) summaryTable.getModel()).setRows(rows);
        summaryTable.restoreSelection(0, value);
    }

    @Override
    public void onAttach() {
        // Installs the table component group on the hands-level table when the tab is attached.
        TableComponentGroup.installOn(tournamentsPanel.getTable());
    }

    @Override
    public void setActive(boolean active) {
        // The active flag is not read; the theme is applied to the card panel and then to each of
        // its direct children, the three cards.
        ThemeManager themeManager = ThemeManager.getInstance();

        themeManager.applyTheme(getContent());
        Component[] components = getContent().getComponents();
        for (Component component : components) {
            themeManager.applyThemeToComponent(component);
        }
    }

    @Override
    public void showOnboarding() {
        // The component, text and bubble lists are parallel: entry i of each describes bubble i,
        // and both bubbles anchor on the card panel.
        List<JComponent> componentList = new ArrayList<>();
        componentList.add(getContent());
        componentList.add(getContent());

        List<String> onboardingTextList = new ArrayList<>();
        onboardingTextList.add(Translations.get("onboarding.help.text.tournaments.tournaments.by.type"));
        // The link text key ends in ".ssd" or ".pcp", chosen by AppConstants.SSD_VARIANT.
        onboardingTextList.add(Translations.get("onboarding.help.text.tournaments.tournaments.by.type.link" + (AppConstants.SSD_VARIANT ? ".ssd" : ".pcp")));

        List<HelpBubble> helpBubbleList = new ArrayList<>();
        helpBubbleList.add(new HelpBubble(BubblePosition.CENTER, 0, -100, true));
        helpBubbleList.add(new HelpBubble(BubblePosition.CENTER, 0, -100, true));

        // The bubbles are shown under this panel's name.
        HelpBubbles.show(getName(), componentList, onboardingTextList, helpBubbleList);
    }

}
