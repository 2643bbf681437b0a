/*
 * For each selected tournament row, this action fetches results from SharkScope in the background
 * and merges them into the stored tournament. actionPerformed first checks the SharkScope
 * preference and the account's search access. It then starts one one-shot Timer per selected row.
 * Each timer starts a SwingWorker that resolves the hero name, asks SharkScopeController's
 * executor for the results and passes them to fetchTournamentResults, which merges them and queues
 * the save. Failures come back to the worker's done method on the event thread, where two flags or
 * the exception's root cause choose which warning to show.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.database.SharkScopeImporter;
import com.ixmemex.evlador.database.TournamentRecord;
import com.ixmemex.evlador.database.tournament.TournamentQueries;
import com.ixmemex.evlador.database.tournament.TournamentResults;
import com.ixmemex.evlador.gui.MessageDialogs;
import com.ixmemex.evlador.gui.tables.TournamentSummaryTable;
import com.ixmemex.evlador.gui.tables.TournamentTableModel;
import com.ixmemex.evlador.model.tournaments.Tournament;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.services.DatabaseTaskService;
import com.ixmemex.evlador.sharkscope.HeroNameResolver;
import com.ixmemex.evlador.sharkscope.HeroNotFoundException;
import com.ixmemex.evlador.sharkscope.InvalidHeroNameException;
import com.ixmemex.evlador.sharkscope.SharkScopeAccess;
import com.ixmemex.evlador.sharkscope.SharkScopeController;
import com.ixmemex.evlador.sharkscope.SharkScopeException;
import com.ixmemex.evlador.sharkscope.SharkScopeTournamentResult;
import com.ixmemex.evlador.sharkscope.TournamentResult;
import com.ixmemex.evlador.translations.Translations;
import com.google.common.base.Throwables;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.PokerNetwork;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;

import javax.swing.AbstractAction;
import javax.swing.SwingWorker;
import javax.swing.Timer;

import lombok.SneakyThrows;

public class FetchTournamentResultsAction extends AbstractAction
{
    /**
     * The table supplies the selected view rows; these are converted to model indexes before
     * tournamentModel is asked for each Tournament. Both references are fixed at construction.
     */
    private final TournamentSummaryTable table;
    private final TournamentTableModel tournamentModel;

    public FetchTournamentResultsAction(TournamentSummaryTable table, TournamentTableModel tournamentModel)
    {
        // The translated text becomes the action's name, which is shown by buttons and menu items
        // built from this action.
        super(Translations.get("sharkscope.fetchtournamentresults"));
        this.table = table;
        this.tournamentModel = tournamentModel;
    }

    /**
     * Merges SharkScope data into the tournament and, when the merge yields a tournament, queues
     * it for saving. False means the merge returned null and nothing was submitted. True is
     * returned right after the save is submitted, without using any result of the submission. This
     * is called from fetchFromSharkScope on a worker thread.
     */
    public static boolean fetchTournamentResults(Tournament tournament, SharkScopeTournamentResult tournamentResult)
    {
        Tournament mergedTournament = TournamentResults.applySharkScope(tournament, tournamentResult);
        if (mergedTournament == null) {
            return false;
        }

        saveTournament(mergedTournament);

        return true;
    }

    /**
     * Same merge-then-store pattern for a TournamentRecord: a null from SharkScopeImporter stops
     * with false, otherwise the updated record goes to storeResults.
     */
    public static boolean fetchResults(TournamentRecord record, TournamentResult result) {
        TournamentRecord updatedRecord = SharkScopeImporter.mergeSharkScopeResult(record, result);
        if (updatedRecord == null) {
            return false;
        }
        storeResults(updatedRecord);
        return true;
    }

    /**
     * Executors.callable turns the void update into a Callable that returns null, so it can be
     * submitted to the database server at MEDIUM priority.
     */
    private static void storeResults(final TournamentRecord updatedTournamentRecord) {
        DatabaseServer.getInstance().submit(Executors.callable(() -> {
            com.ixmemex.evlador.database.TournamentQueries.updateTournament(updatedTournamentRecord);
        }), DatabaseTaskPriority.MEDIUM);
    }

    /**
     * Immutable holder of two ints, set in the constructor and exposed only through getters.
     */
    public static class IntPair
    {
        private final int first;
        private final int second;

        public IntPair(int first, int second)
        {
            this.first = first;
            this.second = second;
        }

        public int getFirst()
        {
            return first;
        }

        public int getSecond()
        {
            return second;
        }
    }

    /**
     * Executors.callable adapts the void save lambda to a Callable so DatabaseTaskService can
     * queue it at MEDIUM priority.
     */
    private static void saveTournament(final Tournament tournament) {
        DatabaseTaskService.getInstance().submitCallable(Executors.callable(() -> TournamentQueries.saveTournament(tournament)), DatabaseTaskPriority.MEDIUM);
    }

    /**
     * Runs on the event thread. Every early return happens before any timer or worker is created,
     * so a disabled preference, a SharkScope block or an empty selection starts no network work.
     */
    public void actionPerformed(ActionEvent e)
    {
        if (!Preferences.getBoolean(UserDefaults.SHARK_SCOPE_ENABLED)) {
            MessageDialogs.showWarning(Launcher.getInstance().getMainFrame(),
                    Translations.get("fetchmergenetworkresults.mainmessage"),
                    Translations.get("fetchmergenetworkresults.submessage"),
                    Translations.get("button.ok"));
            return;
        }

        // checkAccess reports why searches are blocked; any value other than NONE ends the action
        // with an error dialog.
        SharkScopeAccess.Block sharkScopeAccess = SharkScopeAccess.checkAccess(SharkScopeAccess.Need.SEARCHES);
        if (sharkScopeAccess != SharkScopeAccess.Block.NONE)
        {
            // The dialog text key is built from the block constant's lower-cased name. Locale.ROOT
            // keeps the lowering independent of the default locale, so the same key is produced on
            // every system.
            MessageDialogs.showError(Launcher.getInstance().getMainFrame(), Translations.get("sharkscope.block." + sharkScopeAccess.name().toLowerCase(Locale.ROOT)), "", Translations.get("button.ok"));
            return;
        }

        int[] selectedRows = table.getSelectedRows();
        if (selectedRows.length == 0) {
            return;
        }
        for (int i = 0; i < selectedRows.length; i++) {
            // Selected indexes are in view order, which differs from model order once the table is
            // sorted or filtered, hence the conversion.
            int row = table.convertRowIndexToModel(selectedRows[i]);
            final Tournament tournament = tournamentModel.getTournament(row);
            // Successive fetches are spaced 500 ms apart by one-shot timers, so the thread that
            // handles the action is not blocked. The fetches themselves run in separate workers.
            Timer fetchTimer = new Timer(i * 500, ev -> fetchInBackground(tournament));
            // With three rows selected the delays are 0, 500 and 1000 ms. One-shot mode is needed
            // because a repeating timer would call fetchInBackground again at every interval.
            fetchTimer.setRepeats(false);
            fetchTimer.start();
        }

    }


    /**
     * Each call creates its own SwingWorker, so the flags below belong to one tournament's fetch.
     * They are written in the background and read later in done.
     */
    private void fetchInBackground(final Tournament tournament) {
        new SwingWorker<Boolean, Object>()
        {
            // optedOut is set when the hero lookup throws HeroNotFoundException; unknownHero is
            // set when the hero name is rejected. done uses them to choose the warning text.
            private boolean optedOut = false;
            private boolean unknownHero = false;

            @Override protected Boolean doInBackground() { return fetch(); }

            // Maps the two hero-name exceptions to false plus a flag. Any other exception,
            // including checked ones rethrown through @SneakyThrows, escapes doInBackground and is
            // raised again by get in done.
            protected Boolean fetch()
            {
                try {
                    return fetchFromSharkScope(tournament);
                } catch (HeroNotFoundException sharkScopeException) {
                    optedOut = true;
                    return false;
                } catch (InvalidHeroNameException sharkScopeException) {
                    unknownHero = true;
                    return false;
                }
            }

            // SwingWorker calls done on the event thread after doInBackground finishes, so get
            // does not block here. A false result shows one of three warnings; the last is used
            // when the merge itself returned null. The screen is refreshed after any normal
            // result, but not when get throws.
            protected void done() {
                try {
                    boolean success = get();
                    if (!success) {
                        if (optedOut) {
                            MessageDialogs.showWarning(null,
                                    Translations.get("sharkscopesync.noherofound")+ "\r\n" +
                                            Translations.get("sharkscopesync.useroptedout", tournament.getCurrency()), null, Translations.get("button.ok"));
                        } else if (unknownHero) {
                            MessageDialogs.showWarning(null, Translations.get("sharkscopesync.unknownhero"), null, Translations.get("button.ok"));
                        } else {
                            MessageDialogs.showWarning(null, Translations.get("sharkscopesync.useroptedout", tournament.getCurrency()), null, Translations.get("button.ok"));
                        }
                    }
                    Launcher.getInstance().getMainFrameController().refreshSelectedScreen();
                } catch (InterruptedException | ExecutionException e1) {
                    // get wraps the background exception in ExecutionException; showFetchError
                    // reduces it to its root cause.
                    showFetchError(e1);
                }
            }
        }.execute();
    }

    @SneakyThrows
    private boolean fetchFromSharkScope(Tournament tournament) throws HeroNotFoundException, InvalidHeroNameException {
        String heroName = HeroNameResolver.findHeroName(false,
                tournament.getTitle(),
                tournament.getNetwork().name(),
                tournament.getNetwork().getId());

        // A null name, and the placeholder names Unknown and Hero in any letter case, are rejected
        // before any SharkScope request; the worker then shows the unknown-hero warning.
        if (heroName == null ||
                "Unknown".equalsIgnoreCase(heroName) ||
                "Hero".equalsIgnoreCase(heroName)) {
            throw new InvalidHeroNameException("Cannot fetch tournament results with hero name :'" + heroName + "'");
        } else {

            // The request runs on SharkScopeController's executor while this worker thread blocks
            // on get until it completes. A failure there arrives as ExecutionException.
            SharkScopeTournamentResult tournamentResult = SharkScopeController.getInstance().getExecutor().submit(() -> {
                PokerNetwork network = tournament.getNetwork();
                String tournamentTitle = tournament.getTitle();
                return SharkScopeController.getInstance().getTournamentResults(network, tournamentTitle);
            }).get();
            return FetchTournamentResultsAction.fetchTournamentResults(tournament, tournamentResult);
        }
    }

    /**
     * Checks run from most specific to least. UnknownHostException is a subclass of IOException,
     * so testing IOException first would hide the unreachable-site message. Only the final
     * fallback logs the exception.
     */
    private void showFetchError(Exception e) {
        Throwable rootCause = Throwables.getRootCause(e);
        if (rootCause instanceof UnknownHostException) {
            MessageDialogs.showWarning(null,
                    Translations.get("sharkscopesync.unabletoreachsharkscopewebsite"),
                    Translations.get("sharkscopesync.tryagainlater"),
                    Translations.get("button.ok"));
        } else if (rootCause instanceof IOException) {
            MessageDialogs.showWarning(null,
                    rootCause.getMessage(),
                    Translations.get("sharkscopesync.tryagainlater"),
                    Translations.get("button.ok"));
        } else if (rootCause instanceof SharkScopeException) {
            MessageDialogs.showWarning(null, rootCause.getMessage(), Translations.get("sharkscopesync.unabletofetchtournamentresults"), Translations.get("button.ok"));
        } else {
            Log.error("Fetch Tournament Results failed.");
            Log.error(e);
            MessageDialogs.showError(null, Translations.get("sharkscopesync.unabletofetchtournamentresults"), Translations.get("sharkscopesync.tryagainlater"), Translations.get("button.ok"));
        }
    }
}
