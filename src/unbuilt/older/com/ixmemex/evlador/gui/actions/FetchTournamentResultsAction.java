/*
 * Fetches tournament results from an online results service for the tournaments selected in a
 * session table, merges them into the stored records and reports problems in dialogs. After
 * checking the preference that enables the service, the action schedules one fetch per selected
 * row, spaced by one-shot timers. Each fetch runs in a Swing worker. The worker resolves the hero
 * name, submits the request to the service's executor, merges the result and queues the database
 * update. Its done step shows a dialog when something failed and then refreshes the main frame.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.database.SharkScopeImporter;
import com.ixmemex.evlador.database.TournamentQueries;
import com.ixmemex.evlador.database.TournamentRecord;
import com.ixmemex.evlador.gui.DialogUtils;
import com.ixmemex.evlador.gui.tables.SessionTable;
import com.ixmemex.evlador.model.TournamentTableModel;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.sharkscope.HeroNameResolver;
import com.ixmemex.evlador.sharkscope.HeroNotFoundException;
import com.ixmemex.evlador.sharkscope.InvalidHeroNameException;
import com.ixmemex.evlador.sharkscope.SharkScopeException;
import com.ixmemex.evlador.sharkscope.SharkScopeService;
import com.ixmemex.evlador.sharkscope.TournamentResult;
import com.ixmemex.evlador.translations.Messages2;
import com.google.common.base.Throwables;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.PokerNetwork;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;

import javax.swing.AbstractAction;
import javax.swing.SwingWorker;
import javax.swing.Timer;

import lombok.SneakyThrows;

public class FetchTournamentResultsAction extends AbstractAction {

    /**
     * Immutable holder for two int values, read through first() and second().
     */
    public static class IntPair {
        private final int first, second;

        public IntPair(int first, int second) {
            this.first = first;
            this.second = second;
        }

        public int first() {
            return first;
        }

        public int second() {
            return second;
        }
    }

    /**
     * Kept so that selected view rows can be turned into model rows and then into tournament
     * records.
     */
    private final SessionTable table;
    private final TournamentTableModel rowModel;

    public FetchTournamentResultsAction(final SessionTable table, final TournamentTableModel rowModel) {
        super(Messages2.getMessage("sharkscope.fetchtournamentresults"));
        this.table = table;
        this.rowModel = rowModel;
    }

    /**
     * Returns false, without touching the database, when the merge yields no updated record.
     * Otherwise it queues the store and returns true before the store completes.
     */
    public static boolean fetchResults(TournamentRecord record, TournamentResult result) {
        TournamentRecord updatedRecord = SharkScopeImporter.mergeSharkScopeResult(record, result);
        if (updatedRecord == null) {
            return false;
        }
        storeResults(updatedRecord);
        return true;
    }

    private static void storeResults(final TournamentRecord updatedTournamentRecord) {
        // Executors.callable wraps the update as a Callable with a null result so it fits the
        // server's submit signature; the returned future is not awaited.
        DatabaseServer.getInstance().submit(Executors.callable(() -> {
            TournamentQueries.updateTournament(updatedTournamentRecord);
        }), DatabaseTaskPriority.MEDIUM);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        if (!Preferences.getBoolean(UserDefaults.SHARK_SCOPE_ENABLED)) {
            DialogUtils.showInfoDialog(
                    Launcher.getInstance().getMainFrame(), Messages2.getMessage("fetchmergenetworkresults.mainmessage"),
                    Messages2.getMessage("fetchmergenetworkresults.submessage"),
                    Messages2.getMessage("button.ok"));
            return;
        }

        // View indexes are converted to model indexes because table sorting or filtering can make
        // the two differ.
        int[] rows = table.getSelectedRows();
        if (rows.length == 0) {
            return;
        }

        for (int i = 0; i < rows.length; i++) {
            int modelRow = table.convertRowIndexToModel(rows[i]);
            TournamentRecord record = rowModel.getRow(modelRow);

            // Fetches are spaced 500 ms apart by one-shot timers, so the event thread is not
            // blocked.
            Timer fetchTimer = new Timer(i * 500, ev -> fetchInBackground(record));
            fetchTimer.setRepeats(false);
            fetchTimer.start();
        }
    }

    private void fetchInBackground(final TournamentRecord record) {
        new SwingWorker<Boolean, Object>() {

            // Record which hero-name failure occurred. They are set on the worker thread and read
            // in done() after get() returns.
            private boolean heroNotFound = false;
            private boolean unknownHero = false;

            @Override
            protected Boolean doInBackground() {
                return query();
            }

            // The two hero-name exceptions become a false result plus a flag. Any other exception
            // escapes and reaches done() through get() as an ExecutionException.
            protected Boolean query() {
                try {
                    return fetchHeroResults(record);
                } catch (HeroNotFoundException e1) {
                    heroNotFound = true;
                    return false;
                } catch (InvalidHeroNameException e1) {
                    unknownHero = true;
                    return false;
                }
            }

            @Override
            protected void done() {
                try {
                    // A false result with neither flag set means the merge produced no update, and
                    // this is reported with the opted-out message naming the record's player.
                    if (!get()) {
                        if (heroNotFound) {
                            DialogUtils.showInfoDialog(
                                    null,
                                    Messages2.getMessage("sharkscopesync.noherofound") + "\r\n" + Messages2.getMessage("sharkscopesync.useroptedout", record.getPlayerName()),
                                    null,
                                    Messages2.getMessage("button.ok")
                            );
                        } else if (unknownHero) {
                            DialogUtils.showInfoDialog(
                                    null,
                                    Messages2.getMessage("sharkscopesync.unknownhero"),
                                    null,
                                    Messages2.getMessage("button.ok")
                            );
                        } else {
                            DialogUtils.showInfoDialog(
                                    null,
                                    Messages2.getMessage("sharkscopesync.useroptedout", record.getPlayerName()),
                                    null,
                                    Messages2.getMessage("button.ok")
                            );
                        }
                    }
                    // Runs after every fetch that did not throw, whether or not results were
                    // found.
                    Launcher.getInstance().getMainFrameController().refresh();
                } catch (InterruptedException | ExecutionException e) {
                    showFetchError(e);
                }
            }

        }.execute();
    }

    @SneakyThrows
    private boolean fetchHeroResults(final TournamentRecord record) {
        String heroName = HeroNameResolver.resolve(false, record.getTournamentNumber(), record.getNetwork().name(), record.getNetwork().getId());
        // A null name, or Unknown or Hero in any letter case, cannot identify a player, so no
        // request is sent.
        if (heroName == null || "Unknown".equalsIgnoreCase(heroName) || "Hero".equalsIgnoreCase(heroName)) {
            throw new InvalidHeroNameException("Cannot fetch tournament results with hero name :'" + heroName + "'");
        }

        Callable<TournamentResult> task =
                () -> {
                    PokerNetwork network = record.getNetwork();
                    String tournamentNumber = record.getTournamentNumber();
                    return SharkScopeService.getInstance().fetchTournamentResults(network, tournamentNumber);
                };

        // The request runs on the service's own executor while this worker blocks on get(). A
        // failure there arrives wrapped in an ExecutionException.
        TournamentResult result = SharkScopeService.getInstance().getExecutor().submit(task).get();
        return fetchResults(record, result);
    }

    private void showFetchError(Exception e) {
        // The root cause is examined because failures arrive wrapped, possibly twice. An
        // unresolved host gets a fixed message, other I/O errors and service errors show their own
        // message, and anything else is logged and shown as a warning.
        Throwable rootCause = Throwables.getRootCause(e);
        if (rootCause instanceof UnknownHostException) {
            DialogUtils.showInfoDialog(
                    null,
                    Messages2.getMessage("sharkscopesync.unabletoreachsharkscopewebsite"),
                    Messages2.getMessage("sharkscopesync.tryagainlater"),
                    Messages2.getMessage("button.ok")
            );
        } else if (rootCause instanceof IOException) {
            DialogUtils.showInfoDialog(
                    null,
                    rootCause.getMessage(),
                    Messages2.getMessage("sharkscopesync.tryagainlater"),
                    Messages2.getMessage("button.ok")
            );
        } else if (rootCause instanceof SharkScopeException) {
            DialogUtils.showInfoDialog(
                    null,
                    rootCause.getMessage(),
                    Messages2.getMessage("sharkscopesync.unabletofetchtournamentresults"),
                    Messages2.getMessage("button.ok")
            );
        } else {
            Log.error("Fetch Tournament Results failed.");
            Log.error(e);
            DialogUtils.showWarningDialog(
                    null,
                    Messages2.getMessage("sharkscopesync.unabletofetchtournamentresults"),
                    Messages2.getMessage("sharkscopesync.tryagainlater"),
                    Messages2.getMessage("button.ok")
            );
        }
    }

}
