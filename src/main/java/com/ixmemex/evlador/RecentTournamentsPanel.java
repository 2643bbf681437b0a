/*
 * Lists recent tournaments and, for a chosen tournament, its hands, switching between the two
 * views in a CardLayout. The "first" card holds the summary table in a scroll pane. The table's
 * action flips to the "last" card, a ButtonPanel with the hands, and sets showingDetails.
 * applyFilter reads that flag to choose between reloading summaries and loading the selected
 * tournament's hands. The all-tournaments action clears the flag and flips back. Both loads run as
 * medium-priority DatabaseTasks whose callbacks fill the table model or the button panel.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.database.customformulas.AnalysisRepository;
import com.ixmemex.evlador.database.queries.TournamentSummaryQuery;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.filter.TournamentFilter;
import com.ixmemex.evlador.gui.DatabaseTask;
import com.ixmemex.evlador.gui.RecordEditController;
import com.ixmemex.evlador.gui.RowNavigationHandler;
import com.ixmemex.evlador.gui.components.ButtonPanel;
import com.ixmemex.evlador.gui.help.BubblePosition;
import com.ixmemex.evlador.gui.help.HelpBubbleConfig;
import com.ixmemex.evlador.gui.help.OnboardingHelp;
import com.ixmemex.evlador.gui.tables.FooterBorder;
import com.ixmemex.evlador.gui.tables.TournamentSummaryTable;
import com.ixmemex.evlador.gui.tables.TournamentTableModel;
import com.ixmemex.evlador.model.HandRecord2;
import com.ixmemex.evlador.model.tournaments.Tournament;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.AppSettings;
import com.evlador.parser.model.TableType;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.function.Function;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class RecentTournamentsPanel
        extends SourceListComponent
{
    private final TournamentTableModel tableModel;
    private final TournamentSummaryTable sessionTable;
    private final ButtonPanel buttonPanel;
    private final CardLayout cardLayout;
    private final JPanel cardPanel;
    /**
     * True while the hands card is shown. Only the two card-switching actions change it, and
     * applyFilter reads it.
     */
    private boolean showingDetails;

    public RecentTournamentsPanel(MainWindow mainPanel)
    {
        super("recentTournamentsSummary", Messages2.getMessage("summaries.recenttournaments"));

        tableModel = new TournamentTableModel();
        cardLayout = new CardLayout();
        cardPanel = new JPanel(cardLayout);
        showingDetails = false;

        // The flag is set before the card flip and view refresh, so any filter applied after this
        // loads hands rather than summaries.
        sessionTable = new TournamentSummaryTable(tableModel, (ActionEvent e) -> {
            showingDetails = true;
            cardLayout.last(cardPanel);
            Launcher.getInstance().getMainFrameController().refreshView();
        });
        // "first" and "last" only label the cards. Switching uses first() and last(), which follow
        // the order the cards were added.
        cardPanel.add(wrapInScrollPane(sessionTable), "first");

        AbstractAction allTournamentsAction = new AbstractAction(Messages2.getMessage("filter.tournament.alltournaments"))
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                showingDetails = false;
                cardLayout.first(cardPanel);
                mainPanel.refreshView();
            }
        };
        buttonPanel = new ButtonPanel(sessionTable, allTournamentsAction);
        // Selection listeners on the hands table are bound to the main window passed in.
        buttonPanel.getTable().bindSelectionListeners(mainPanel);
        cardPanel.add(buttonPanel, "last");

        // Starts on the summary card, then registers onboarding help.
        cardLayout.first(cardPanel);
        refreshData();
    }

    private JComponent wrapInScrollPane(TournamentSummaryTable table)
    {
        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        // The footer border is attached using the same table and model shown in this pane.
        FooterBorder.create(scrollPane, sessionTable, tableModel);
        return scrollPane;
    }

    @Override
    public boolean isEditable()
    {
        return true;
    }

    @Override
    public void onShow()
    {
        // getSelectedRow gives -1 when nothing is selected, so no edit dialog opens. The view row
        // is converted to a model row because sorting can reorder the view.
        int row = sessionTable.getSelectedRow();
        if (row <= -1) {
            return;
        }
        Tournament record = tableModel.getTournament(sessionTable.convertRowIndexToModel(row));
        RecordEditController recordEditController = new RecordEditController(record.getTournamentId());
        recordEditController.setNavigationListener(new RowNavigationHandler(recordEditController, sessionTable, tableModel));
        recordEditController.setDialogVisible(true);
        // The main view is refreshed only when the controller reports a save.
        if (recordEditController.isSaved()) {
            Launcher.getInstance().getMainFrameController().refreshView();
        }
    }

    @Override
    public JComponent getComponent()
    {
        return cardPanel;
    }

    @Override
    public void applyFilter(FilterSet filterSet)
    {
        if (showingDetails) {
            loadTournamentHands(filterSet);
        }
        else {
            loadSummaries(filterSet);
        }
    }

    private void loadSummaries(FilterSet filterSet)
    {
        FutureTask<List<Tournament>> task = TournamentSummaryQuery.createTask(filterSet);
        Function<List<Tournament>,Void> callback = (List<Tournament> rows) -> {
            // keep the tournament selection across the reload
            Object value = sessionTable.getSelectedValue(2);
            tableModel.setTournaments(rows);
            sessionTable.selectRowWithValue(2, value);
            return null;
        };
        new DatabaseTask<>(task, callback).execute(DatabaseTaskPriority.MEDIUM);
    }

    private void loadTournamentHands(FilterSet filterSet)
    {
        int selectedRow = sessionTable.getSelectedRow();
        // With 5 rows and row 4 selected, previous is on and next off. With no selection (-1),
        // previous is off and next is on.
        buttonPanel.setPreviousEnabled(selectedRow > 0);
        buttonPanel.setNextEnabled(selectedRow < sessionTable.getRowCount() - 1);

        Tournament record = (Tournament) sessionTable.getSelectedValue(sessionTable.convertColumnIndexToView(2));
        // With no selected tournament nothing is queried, and the status text and hands stay as
        // they were.
        if (record == null) {
            return;
        }
        filterSet = filterSet.withFilter(new TournamentFilter(record));

        buttonPanel.setStatusText(record.toString());

        FutureTask<List<HandRecord2>> task = AnalysisRepository.loadRecentHands(filterSet, TableType.TOURNAMENTS);
        Function<List<HandRecord2>,Void> callback = (List<HandRecord2> rows) -> {
            buttonPanel.setRecords(rows);
            return null;
        };
        new DatabaseTask<>(task, callback).execute(DatabaseTaskPriority.MEDIUM);
    }

    @Override
    public void refresh()
    {
        // Points the shared hand actions at the button panel's table, whichever card is showing.
        TableActions.setTable(buttonPanel.getTable());
    }

    @Override
    public void setActive(boolean active)
    {
        // Themes the card panel and each of its direct children, whatever the active flag.
        ThemeManager theme = ThemeManager.getInstance();
        theme.applyTheme(getComponent());
        Arrays.stream(getComponent().getComponents()).forEach(theme::applyThemeToComponent);
    }

    @Override
    public void refreshData()
    {
        // Both help steps highlight the summary table with the same bubble placement. The second
        // text is a link key chosen by the authentication flag.
        List<JComponent> hlcs = new ArrayList<>();
        hlcs.add(sessionTable);
        hlcs.add(sessionTable);
        List<String> hlts = new ArrayList<>();
        hlts.add(Messages2.getMessage("onboarding.help.text.tournaments.recent.tournaments"));
        hlts.add(Messages2.getMessage("onboarding.help.text.tournaments.recent.tournaments.link" +
                (AppSettings.SHARKSCOPE_AUTHENTICATED ? ".ssd" : ".pcp")));
        List<HelpBubbleConfig> bubbles = new ArrayList<>();
        bubbles.add(new HelpBubbleConfig(BubblePosition.CENTER, 0, -100, true));
        bubbles.add(new HelpBubbleConfig(BubblePosition.CENTER, 0, -100, true));
        OnboardingHelp.register(getKey(), hlcs, hlts, bubbles);
    }
}
