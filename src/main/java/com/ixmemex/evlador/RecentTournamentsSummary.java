/*
 * Recent-tournaments tab that uses a card layout, with the full tournament table on the first card
 * and the hands of one selected tournament on the last. The table's action sets showingFiltered
 * and shows the detail card, and the detail panel's button clears the flag and shows the table
 * again. applyFilter reads that flag to choose which background query to run. Both queries go
 * through DatabaseTaskRunner at medium priority and pass their results to a function that updates
 * either the table model or the detail rows.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.database.customformulas.AnalysisRepository;
import com.ixmemex.evlador.database.queries.TournamentSummaryQuery;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.filter.TournamentFilter;
import com.ixmemex.evlador.gui.DatabaseTaskRunner;
import com.ixmemex.evlador.gui.TournamentEditDialog;
import com.ixmemex.evlador.gui.TournamentEditListener;
import com.ixmemex.evlador.gui.components.TournamentDetailPanel;
import com.ixmemex.evlador.gui.help.BubblePosition;
import com.ixmemex.evlador.gui.help.HelpBubble;
import com.ixmemex.evlador.gui.help.HelpBubbles;
import com.ixmemex.evlador.gui.tables.TableScrollSupport;
import com.ixmemex.evlador.gui.tables.TournamentTable;
import com.ixmemex.evlador.gui.tables.TournamentTableModel;
import com.ixmemex.evlador.model.HandRecord2;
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
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class RecentTournamentsSummary extends AbstractTabPanel
{
	private final TournamentTableModel model;

	private final TournamentTable table;

	private final TournamentDetailPanel filterPanel;

	private final CardLayout cardLayout = new CardLayout();

	private final JPanel cardPanel = new JPanel(cardLayout);

	/**
	 * Tells which card is showing, and applyFilter relies on it to choose between loading all
	 * tournaments and loading the selected tournament's hands.
	 */
	private boolean showingFiltered = false;

	public RecentTournamentsSummary(final MainWindow mainWindow)
	{
		super("recentTournamentsSummary", Translations.get("summaries.recenttournaments"));

        this.model = new TournamentTableModel();
        // Runs when the table fires its action. The flag is set before the refresh request, so any
        // filter pass that follows loads the filtered view.
        this.table = new TournamentTable(model, e -> {

        	this.showingFiltered = true;
        	cardLayout.last(cardPanel);
			Launcher.getInstance().getMainFrameController().refreshSelectedScreen();
        });

		// Cards are switched with first() and last(), not by name, so the table must be added
		// before the detail panel.
		this.cardPanel.add(this.createScrollPane(this.table), "first");

		this.filterPanel = new TournamentDetailPanel(table, new AbstractAction(Translations.get("filter.tournament.alltournaments")) {
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				RecentTournamentsSummary.this.showingFiltered = false;
				RecentTournamentsSummary.this.cardLayout.first(RecentTournamentsSummary.this.cardPanel);
				mainWindow.refreshSelectedScreen();
			}
		});

		this.filterPanel.getTable().setMainWindow(mainWindow);

		this.cardPanel.add(this.filterPanel, "last");

		ThemeManager.getInstance().applyTheme(cardPanel);

		// Starts on the table card, which matches the initial false value of showingFiltered.
		this.cardLayout.first(this.cardPanel);

		this.showOnboarding();
	}

	/**
	 * Create the table view in a scroll pane.
	 * 
	 * @param tableView The table.
	 * @return The scroll pane component.
	 */
	private JComponent createScrollPane(final TournamentTable tableView)
	{
		final JScrollPane scrollPane = new JScrollPane(tableView);
		scrollPane.setBorder(BorderFactory.createEmptyBorder());
		TableScrollSupport.install(scrollPane, this.table, this.model);

		return scrollPane;
	}

	@Override
	public boolean isRefreshable()
	{
		return true;
	}

	@Override
	public void onHide()
	{
		// With no selection getSelectedRow gives -1, and nothing happens.
		final int selectedRow = this.table.getSelectedRow();

		if (selectedRow <= -1)
		{
			return;
		}

		// The view row is converted to a model row because sorting can make the two orders differ.
		final Tournament summary = model.getTournament(this.table.convertRowIndexToModel(selectedRow));

		final TournamentEditDialog dialog = new TournamentEditDialog(summary.getTournamentId());

		dialog.setListener(new TournamentEditListener(dialog, this.table, this.model));

		dialog.setDialogVisible(true);

		// The screen is refreshed only when the dialog reports that it was saved.
		if (dialog.isSaved())
		{
			Launcher.getInstance().getMainFrameController().refreshSelectedScreen();
		}
	}

	@Override
	public JComponent getContent()
	{
		return this.cardPanel;
	}

    @Override
    public void applyFilter(FilterSet filters) {
        if (this.showingFiltered) {
            this.loadFilteredTournaments(filters);
        } else {
            this.loadAllTournaments(filters);
        }
    }

    private void loadAllTournaments(FilterSet filters) {
        final FutureTask<List<Tournament>> worker = TournamentSummaryQuery.createTask(filters);
        // Runs with the query result. It remembers the selected row's value in column 2, replaces
        // the list, then reselects the row that holds that value, so the selection survives a
        // reload.
        Function<List<Tournament>, Void> restoreTableState = tournaments -> {
            // column 2 holds the tournament summary
            final Object selectedValue = this.table.getSelectedValue(2);

            this.model.setTournaments(tournaments);

            this.table.selectRowWithValue(2, selectedValue);

            return null;
        };
        final DatabaseTaskRunner<List<Tournament>, Void> refresher = new DatabaseTaskRunner<>(worker, restoreTableState);

        refresher.execute(DatabaseTaskPriority.MEDIUM);
    }

    private void loadFilteredTournaments(final FilterSet filters) {
        // Previous is enabled only when a row exists above the selection, and next only when one
        // exists below. For example, with 5 rows and row 4 selected, 4 > 0 enables previous and 4
        // < 4 disables next. With no selection (-1), previous is off and next is on whenever the
        // table has rows.
        final int selectedRow = this.table.getSelectedRow();
        this.filterPanel.setPreviousEnabled(selectedRow > 0);
        this.filterPanel.setNextEnabled(selectedRow < this.table.getRowCount() - 1);

        // Model column 2 is mapped to its current view index before the read, and the cast expects
        // that column to hold a Tournament.
        final Tournament selectedTournament = (Tournament) this.table.getSelectedValue(this.table.convertColumnIndexToView(2));

        // Without a selected tournament the detail card keeps its previous title and rows.
        if (selectedTournament == null) {
            return;
        }

        // The selected tournament is added to the current filters as an extra criterion before the
        // hand query runs.
        final FilterSet filtersWithCriterion = filters.withCriterion(new TournamentFilter(selectedTournament));
        this.filterPanel.setTitle(selectedTournament.toString());

        final FutureTask<List<HandRecord2>> worker = AnalysisRepository.loadRecentHands(filtersWithCriterion, TableType.TOURNAMENTS);

        Function<List<HandRecord2>, Void> refreshAction = summaries -> {
            this.filterPanel.setRows(summaries);
            return null;
        };

        final DatabaseTaskRunner<List<HandRecord2>, Void> refresher = new DatabaseTaskRunner<>(worker, refreshAction);
        refresher.execute(DatabaseTaskPriority.MEDIUM);
    }

    @Override
	public void onAttach()
	{
		TableComponentGroup.installOn(this.filterPanel.getTable());
	}

    @Override
    public void setActive(boolean active) {
        final ThemeManager themeManager = ThemeManager.getInstance();

        themeManager.applyTheme(this.getContent());

        // Themes the card panel and then only its direct children, which are the table's scroll
        // pane and the detail panel.
        for (final Component component : this.getContent().getComponents()) {
            themeManager.applyThemeToComponent(component);
        }
    }

	@Override
	public void showOnboarding()
	{
		// Help bubbles use parallel lists, where the nth component, text and bubble belong
		// together. Both bubbles anchor on the table: the first shows the help text and the second
		// shows the link text picked by the product flag.
		final List<JComponent> components = new ArrayList<JComponent>();
		components.add(table);
		components.add(table);

        final List<String> texts = new ArrayList<String>();
        texts.add(Translations.get("onboarding.help.text.tournaments.recent.tournaments"));
        texts.add(Translations.get("onboarding.help.text.tournaments.recent.tournaments.link" + (AppConstants.sharkScopeDesktop ? ".ssd" : ".pcp")));

        final List<HelpBubble> positionsAndOffsets = new ArrayList<HelpBubble>();
        // Both bubbles are centred with a horizontal offset of 0 and a vertical offset of -100.
        positionsAndOffsets.add(new HelpBubble(BubblePosition.CENTER, 0, -100, true));
        positionsAndOffsets.add(new HelpBubble(BubblePosition.CENTER, 0, -100, true));

        HelpBubbles.register(this.getName(), components, texts, positionsAndOffsets);
    }
}
