/*
 * Pulls completed tournament results and metadata from SharkScope for the local tournaments queued
 * for sync, saves them to the local database, and reports tournaments the server did not return.
 * doInBackground calls syncTournaments. It prepares the sync, collects candidate keys, and runs
 * fetchAndSaveTournaments. The keys that got no server data are then narrowed and handed to
 * syncNetworks for per-network missing-game reporting. The counters are shared by all these steps
 * and are published as SyncEvent progress through publish and process. done sends the final
 * FINISHED event and status text. Database work goes through DatabaseServer.runAndWait or
 * DatabaseTaskService.runCallable.
 */
package com.ixmemex.evlador.gui.sharkscopeui;

import com.ixmemex.evlador.AppConfig;
import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.database.tournament.TournamentQueries;
import com.ixmemex.evlador.database.tournament.TournamentResults;
import com.ixmemex.evlador.filter.TournamentFormat;
import com.ixmemex.evlador.gui.actions.SignOutAction;
import com.ixmemex.evlador.model.tournaments.Tournament;
import com.ixmemex.evlador.model.tournaments.TournamentKey;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.services.DatabaseTaskService;
import com.ixmemex.evlador.sharkscope.SharkScopeClient2;
import com.ixmemex.evlador.sharkscope.SharkScopeController;
import com.ixmemex.evlador.sharkscope.SharkScopeDataException;
import com.ixmemex.evlador.sharkscope.SharkScopeApiException;
import com.ixmemex.evlador.sharkscope.SharkScopeError;
import com.ixmemex.evlador.sharkscope.SharkScopeLoggedOutException;
import com.ixmemex.evlador.sharkscope.SharkScopeRequestException;
import com.ixmemex.evlador.sharkscope.SharkScopeServerException;
import com.ixmemex.evlador.sharkscope.SharkScopeSyncStatus;
import com.ixmemex.evlador.sharkscope.SharkScopeTournamentResult;
import com.ixmemex.evlador.sharkscope.MissingGamesReporter;
import com.ixmemex.evlador.sharkscope.StatusListener;
import com.ixmemex.evlador.sharkscope.SyncEvent;
import com.ixmemex.evlador.sharkscope.SyncEventListener;
import com.ixmemex.evlador.sharkscope.SyncProgressState;
import com.ixmemex.evlador.sharkscope.TournamentInfo;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.TournamentSummaries;
import com.evlador.parser.model.TournamentSummary;
import com.google.common.base.Splitter;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.google.common.io.FileWriteMode;
import com.google.common.io.Files;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.PokerNetwork;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import javax.swing.SwingWorker;

import org.apache.commons.lang3.SystemUtils;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.jetbrains.annotations.NotNull;

public class SharkScopeSyncTask extends SwingWorker {

    /**
     * Resolved once when the class loads; appendLog appends lines to this file.
     */
    public static final File logFile = defaultLogFile();

    /**
     * On macOS the log goes under the user's Library/Logs folder. Elsewhere it goes under
     * LOCALAPPDATA, or APPDATA when LOCALAPPDATA is not set, in a vendor folder and then a folder
     * named by the AppConfig "name" property.
     */
    private static File defaultLogFile() {
        String name = "sharkscope_sync.log";
        if (SystemUtils.IS_OS_MAC) {
            return new File(SystemUtils.getUserHome() + "/Library/Logs/" + name);
        }
        String baseDir = System.getenv().containsKey("LOCALAPPDATA") ? System.getenv("LOCALAPPDATA") : System.getenv("APPDATA");
        String appName = AppConfig.getProperty("name");
        return new File(baseDir + "/Barbary Software/" + appName + "/" + name);
    }

    /**
     * Receives every published SyncEvent through process, on the Swing event thread.
     */
    private final SyncEventListener progressListener;
    private final StatusListener statusView;
    /**
     * Counters shared by the fetch and network phases. totalCount counts candidate keys after
     * closed networks are filtered out. syncedCount counts tournaments saved with server results.
     * processedCount counts keys handed to syncNetworks. reportedCount sums what the network sync
     * methods return.
     */
    private int totalCount  = 0;
    private int syncedCount  = 0;
    private int processedCount = 0;
    private int reportedCount = 0;
    private final DatabaseServer database;
    /**
     * Starts empty so done still works when the fetch never ran. fetchAndSaveTournaments replaces
     * it with the client's skipped networks, and its keys become the skipped list in the final
     * event.
     */
    private Map<String, Boolean> sharkScopeFlags;

    public SharkScopeSyncTask(final SyncEventListener progressListener, final StatusListener statusView) {
        this.progressListener = progressListener;
        this.statusView = statusView;
        this.sharkScopeFlags = new HashMap<>();
        database = DatabaseServer.getInstance();
    }

    /**
     * Every path returns null. The outcome is carried by the counters, the published events and
     * the sign-out actions. The maintenance check comes first so that no database work starts
     * while maintenance runs.
     */
    protected Void syncTournaments() {
        if (Preferences.getBoolean(UserDefaults.DATABASE_MAINTENANCE_OP_IN_PROGRESS)) {
            Log.info("Database maintenance operation in progress, skipping sync");
            return null;
        }

        Log.info("Starting SharkScope Sync...");

        // runAndWait blocks, so this preparation finishes before the candidate query below runs.
        database.runAndWait(() -> {
            TournamentQueries.prepareSync();
            return null; // Callable
        });

        List<TournamentKey> localTournamentList = database.runAndWait(TournamentQueries::findTournamentsToSync);
        // Keys on networks the controller treats as closed are dropped here, so the logged size
        // and totalCount both count only the remaining keys.
        List<TournamentKey> toSync = SharkScopeController.getInstance().filterClosedNetworks(localTournamentList);

        Log.info("Local tournaments to sync: " + toSync.size());
        if (toSync.isEmpty()) return null;

        // For example, 12 keys left after filtering add 12 to totalCount, which starts at zero.
        totalCount += toSync.size();

        List<TournamentKey> newTournaments;
        // If any of these exceptions is thrown, syncNetworks never runs. An API exception means
        // the player was not found or is not opted in. A server exception means the network is
        // unsupported. Request exceptions and SharkScopeError sign out for invalid credentials,
        // and a logged-out exception signs out for an expired session.
        try {
            newTournaments = fetchAndSaveTournaments(toSync);
        } catch (SharkScopeApiException e) {
            Log.warning("Hero player name not found or not opted in on SharkScope. Skipping these tournaments. Check your opt-in status at SharkScope website.");
            return null;
        } catch (SharkScopeServerException e) {
            Log.warning("Poker network not found. Betclic, CoinPoker and GGPoker not supported by SharkScope. Skipping these tournaments.");
            return null;
        } catch (SharkScopeRequestException | SharkScopeError e) {
            SignOutAction.signoutInvalidCredentials();
            return null;
        } catch (SharkScopeLoggedOutException e) {
            SignOutAction.signoutExpiredSession();
            return null;
        }
        // newTournaments holds only the keys that got no server result. They are narrowed to keys
        // still in the database whose flag is not set.
        List<TournamentKey> tournamentKeys = selectNewTournaments(newTournaments);

        // Only the sign-out cases are caught here. Any other unchecked exception leaves
        // doInBackground, and done then sees it as an ExecutionException.
        try {
            syncNetworks(tournamentKeys);
        } catch (SharkScopeRequestException | SharkScopeError e) {
            SignOutAction.signoutInvalidCredentials();
        } catch (SharkScopeLoggedOutException e) {
            SignOutAction.signoutExpiredSession();
        }

        return null;
    }

    /**
     * Cancellation is checked between networks, not inside one, so a network that has started
     * finishes its reporting. One progress event is published after each supported network.
     */
    private void syncNetworks(List<TournamentKey> tournamentKeys) {
        final Multimap<PokerNetwork, TournamentKey> keys = groupByNetwork(tournamentKeys);

        for (PokerNetwork network : keys.keySet()) {
            if (isCancelled()) break;
            if (!isSupportedNetwork(network)) continue;
            Collection<TournamentKey> networkKeys = keys.get(network);

            int reported;
            // Every key of the PokerStars group is written to the sync log file, whether or not a
            // summary was found for it.
            if (network.equals(PokerNetwork.POKER_STARS)) {
                reported = syncPokerStars(networkKeys);
                for (TournamentKey key : networkKeys) {
                    appendLog("Reported PokerStars tournament " + key.getNumber() + " as missing.");
                }
            } else if (network.equals(PokerNetwork.PARTY_POKER)) {
                reported = syncPartyPoker(networkKeys);
            } else if (network.equals(PokerNetwork.WINNING_NETWORK)) {
                reported = syncWinningNetwork(networkKeys);
            } else {
                reported = 0;
            }
            reportedCount += reported;

            // processedCount grows by the group size and reportedCount by the returned count. For
            // example, 5 PokerStars keys with 3 parsed summaries add 5 and 3.
            processedCount += networkKeys.size();
            publish(new SyncEvent(SyncProgressState.RUNNING, syncedCount, totalCount, processedCount, reportedCount, null));
        }
    }

    /**
     * Each call opens the file in append mode and writes the current time, ": " and the line. An
     * IOException is logged and swallowed so the sync carries on.
     */
    private void appendLog(final String line) {
        try {
            Files.asCharSink(logFile, StandardCharsets.UTF_8, FileWriteMode.APPEND)
                .write(DateTime.now() + ": " + line + "\n");
        } catch (IOException e) {
            Log.warning("Unable to log to sync log file", e);
        }
    }

    /**
     * Stored summaries are parsed and turned into XML batches, and each batch is reported. All
     * keys in the group are marked synced only when at least one summary parsed. The return value
     * is the number of parsed summaries, which can differ from the key count. An empty result
     * marks nothing and returns 0.
     */
    private int syncPokerStars(Collection<TournamentKey> tournaments) {
        int synced = 0;
        List<TournamentSummary> ids = TournamentSummaries.parseSummaries(lookupPokerStarsIds(tournaments));
        if (!ids.isEmpty()) {
            final MissingGamesReporter reporter = new MissingGamesReporter();
            String[] xmls = reporter.toXmlFromSummaries(ids);
            // A null XML array skips reporting, but the keys are still marked synced.
            if (xmls != null) {
                for (String xml : xmls) {
                    reporter.reportMissingGames(xml);
                }
            }
            markSynced(tournaments);
            synced = ids.size();
        }
        return synced;
    }

    /**
     * Unlike the summary-based networks, PartyPoker builds its XML from full local Tournament
     * rows. It returns how many of those rows were found.
     */
    private int syncPartyPoker(Collection<TournamentKey> tournaments) {
        int synced = 0;
        List<Tournament> found = findLocalTournaments(tournaments);
        if (!found.isEmpty()) {
            final MissingGamesReporter reporter = new MissingGamesReporter();
            String[] xmls = reporter.toXmlFromTournaments(found);
            if (xmls != null) {
                for (String xml : xmls) {
                    reporter.reportMissingGames(xml);
                }
            }
            markSynced(tournaments);
            synced = found.size();
        }
        return synced;
    }

    /**
     * Same flow as syncPokerStars, but stored summaries are parsed with the WPN-specific parser.
     */
    private int syncWinningNetwork(Collection<TournamentKey> tournaments) {
        int synced = 0;
        List<TournamentSummary> ids = TournamentSummaries.parseWpnSummaries(lookupWinningNetworkIds(tournaments));
        if (!ids.isEmpty()) {
            final MissingGamesReporter reporter = new MissingGamesReporter();
            String[] xmls = reporter.toXmlFromSummaries(ids);
            if (xmls != null) {
                for (String xml : xmls) {
                    reporter.reportMissingGames(xml);
                }
            }
            markSynced(tournaments);
            synced = ids.size();
        }
        return synced;
    }

    /**
     * Exactly these three networks get missing-game reporting; syncNetworks skips every other
     * network.
     */
    private boolean isSupportedNetwork(PokerNetwork network) {
        return network.equals(PokerNetwork.POKER_STARS) ||
                network.equals(PokerNetwork.PARTY_POKER) ||
                network.equals(PokerNetwork.WINNING_NETWORK);
    }

    /**
     * Makes one database call per key, looking it up by tournament number. Keys with no stored
     * summary give null and are left out, so the list can be shorter than the input. It holds
     * whatever findSummary returns, for parseSummaries to parse.
     */
    @NotNull
    private List<String> lookupPokerStarsIds(Collection<TournamentKey> tournaments) {
        List<String> ids = new ArrayList<>();
        for (final TournamentKey key : tournaments) {
            String id = DatabaseTaskService.getInstance().runCallable(
                    new Callable<String>() {
                        @Override
                        public String call() {
                            return TournamentQueries.findSummary(key.getNumber(), PokerNetwork.POKER_STARS);
                        }
                    });
            if (id != null) {
                ids.add(id);
            }
        }
        return ids;
    }

    /**
     * Same as lookupPokerStarsIds but queries summaries for the Winning Network.
     */
    @NotNull
    private List<String> lookupWinningNetworkIds(Collection<TournamentKey> tournaments) {
        List<String> ids = new ArrayList<>();
        for (final TournamentKey key : tournaments) {
            String id = DatabaseTaskService.getInstance().runCallable(
                    new Callable<String>() {
                        @Override
                        public String call() {
                            return TournamentQueries.findSummary(key.getNumber(), PokerNetwork.WINNING_NETWORK);
                        }
                    });
            if (id != null) {
                ids.add(id);
            }
        }
        return ids;
    }

    /**
     * Loads each tournament by id with one database call per key. Missing rows are dropped, and
     * input order is kept.
     */
    @NotNull
    private List<Tournament> findLocalTournaments(Collection<TournamentKey> tournaments) {
        List<Tournament> found = new ArrayList<>();
        for (final TournamentKey key : tournaments) {
            Callable<Tournament> callable = new Callable<Tournament>() {
                @Override
                public Tournament call() {
                    return TournamentQueries.findTournament(key.getId());
                }
            };
            Tournament t = DatabaseTaskService.getInstance().runCallable(callable);
            if (t != null) {
                found.add(t);
            }
        }
        return found;
    }

    /**
     * Existence is checked before the flag because hasSyncFlag loads the tournament row and reads
     * from it, so it only ever sees keys that exists() has confirmed.
     */
    private List<TournamentKey> selectNewTournaments(List<TournamentKey> tournamentKeys) {
        // Keeps keys that exist in the database, then removes keys whose flag is set. Each key costs one
        // database call per check.
        return excludeSynced(excludeExisting(tournamentKeys));
    }

    /**
     * Both SharkScope requests are batched over all keys before the loop, and any exception they
     * throw reaches syncTournaments. Each key with a result and a usable local tournament is saved
     * and marked SYNCED. Keys whose local lookup or merge fails are marked not found and are not
     * returned. Only keys with no server result are returned.
     */
    @NotNull
    private List<TournamentKey> fetchAndSaveTournaments(List<TournamentKey> tournamentKeys) {
        List<TournamentKey> newTournamentKeys = new ArrayList<>();
        for (TournamentKey key : tournamentKeys) {
            key.getNetworkId();
        }
        // Keyed by title; when two local tournaments share a title, the last one loaded wins.
        Map<String, Tournament> localTournaments = new HashMap<>();
        for (Tournament t : findLocalTournaments(tournamentKeys)) {
            localTournaments.put(t.getTitle(), t);
        }

        SharkScopeClient2 sharkScopeClient = new SharkScopeClient2();
        Map<TournamentKey, TournamentInfo> tournamentMetadata = sharkScopeClient.fetchTournamentInfo(tournamentKeys);
        Map<TournamentKey, SharkScopeTournamentResult> results = sharkScopeClient.fetchCompletedTournaments(tournamentKeys);
        // The skipped networks reported by the client replace the empty map set in the
        // constructor.
        sharkScopeFlags = sharkScopeClient.getSkippedNetworks();

        // A cancel stops the loop early. Keys not yet reached keep their stored status and are not
        // in the returned list.
        for (int i = 0; (i < tournamentKeys.size()) && (!isCancelled()); i++) {
            final TournamentKey tournamentKey = tournamentKeys.get(i);
            // Checked again for every key, so maintenance that starts mid-run skips the remaining
            // keys without changing their status or returning them.
            if (Preferences.getBoolean(UserDefaults.DATABASE_MAINTENANCE_OP_IN_PROGRESS)) {
                Log.info("Database maintenance operation in progress, skipping syncing of tournament #" + tournamentKey.getNumber());
                continue;
            }
            boolean hasMetadata = false;
            final int tournamentId = tournamentKey.getId();
            if (results.containsKey(tournamentKey)) {
                Log.info("Received tournament data from server for #" + tournamentKey.getNumber());
                Tournament tournament = localTournaments.get(tournamentKey.getNumber());
                if (tournament == null) {
                    Log.error("Cannot find from local database tournament data for #" + tournamentKey.getNumber());
                    Log.error("Skipping synching of this tournament #" + tournamentKey.getNumber());
                    // Marked not found, but the key is not returned, so it never reaches
                    // missing-game reporting.
                    database.runAndWait(() -> {
                        markNotFound(tournamentId);
                        return null; // Callable
                    });
                    continue;
                }
                Tournament updatedTournament = null;
                try {
                    // A SharkScopeDataException is only logged, and then handled the same way as a
                    // null result below.
                    updatedTournament = TournamentResults.applySharkScope(tournament, results.get(tournamentKey));
                } catch (SharkScopeDataException e) {
                    Log.info(e.getMessage());
                }
                if (updatedTournament == null) {
                    Log.error("Cannot create from local database updated tournament data for #" + tournamentKey.getNumber());
                    Log.error("Skipping synching of this tournament #" + tournamentKey.getNumber());
                    database.runAndWait(() -> {
                        markNotFound(tournamentId);
                        return null; // Callable
                    });
                    continue;
                }
                final Tournament finalTournament = updatedTournament;
                // Executors.callable wraps the Runnable, so the save and the SYNCED status run
                // together in one blocking database task.
                database.runAndWait(Executors.callable(() -> {
                    TournamentQueries.saveTournament(finalTournament);
                    TournamentQueries.setSyncStatus(tournamentId, SharkScopeSyncStatus.SYNCED);
                }));
                // Metadata is optional. Without it the tournament stays saved and still counts
                // toward syncedCount.
                if (tournamentMetadata.containsKey(tournamentKey)) {
                    TournamentInfo info = tournamentMetadata.get(tournamentKey);
                    MetadataUpdateTask callable = new MetadataUpdateTask(info, tournamentId);
                    database.runAndWait(callable);
                    hasMetadata = true;
                } else {
                    Log.error("No tournament metadata received for tournament #" + tournamentKey.getNumber());
                }
                if (hasMetadata) {
                    Log.info("Synched tournament #" + tournamentKey.getNumber() + " OK.");
                } else {
                    Log.info("Synched partially tournament #" + tournamentKey.getNumber() + " without metadata.");
                }
                // Counts both full and partial syncs.
                syncedCount++;
            } else {
                Log.info("Sync failed for tournament #" + tournamentKey.getNumber() + ", no data received from server.");

                // With no server data the key is marked not found and collected for the network
                // reporting phase.
                database.runAndWait(() -> {
                    markNotFound(tournamentId);
                    return null; // Callable
                });
                newTournamentKeys.add(tournamentKey);
            }
            // Progress is published only for keys that reach this point; the continue paths above
            // skip it.
            publish(new SyncEvent(SyncProgressState.RUNNING, syncedCount, totalCount, processedCount, reportedCount, null));
        }

        return newTournamentKeys;
    }

    private void markNotFound(int tournamentId) {
        TournamentQueries.updateSyncStatus(tournamentId, SharkScopeSyncStatus.NOT_FOUND_IN_SHARKSCOPE_DATABASE);
    }

    /**
     * Runs on the Swing event thread once doInBackground ends. get rethrows a cancellation, an
     * interruption, or a background failure wrapped in ExecutionException. On success the skipped
     * list stays null when no networks were skipped. Otherwise it lists the map keys in HashMap
     * order.
     */
    @Override
    protected void done() {
        try {
            get();
            List<String> skipped = null;
            if (sharkScopeFlags != null && !sharkScopeFlags.isEmpty()) {
                skipped = Arrays.asList(sharkScopeFlags.keySet().toArray(new String[0]));
            }
            publish(new SyncEvent(SyncProgressState.FINISHED, syncedCount, totalCount, processedCount, reportedCount, skipped));
            Log.info("Sync finished. Tournaments synced: " + syncedCount);
            // The completion time is formatted in Joda's medium date-time style.
            String msg = Translations.translate("sharkscopesync.mostrecentsynccompleted", new DateTime().toString(DateTimeFormat.mediumDateTime()));
            statusView.showStatus(msg);

        } catch (CancellationException | InterruptedException e) {
            // The cancellation message is shown as is, without translation.
            String msg = "Sync cancelled";
            statusView.showStatus(msg);
            Log.warning(msg, e);
        } catch (ExecutionException e) {
            Log.error("SharkScope Sync failed.");
            Log.error(e);
            String msg = Translations.translate("sharkscopesync.mostrecentsyncfailed");
            statusView.showStatus(msg);
        }
    }

    /**
     * SwingWorker hands over a batch of published events, and they are forwarded one at a time in
     * publish order.
     */
    @Override
    protected void process(List events) {
        events.forEach((Consumer<SyncEvent>) progressListener::onSyncEvent);
    }

    /**
     * Despite the name, this keeps only the keys whose id exists in the database and drops the
     * rest.
     */
    private List<TournamentKey> excludeExisting(List<TournamentKey> tournaments) {
        List<TournamentKey> filtered = new ArrayList<>();
        for (TournamentKey key : tournaments) {
            if (existsInDatabase(key)) {
                filtered.add(key);
            }
        }
        return filtered;
    }

    /**
     * Keeps a key only when hasSyncFlag returns false for it; every check is one blocking database
     * call.
     */
    private List<TournamentKey> excludeSynced(List<TournamentKey> tournaments) {
        List<TournamentKey> filtered = new ArrayList<>();
        for (TournamentKey key : tournaments) {
            if (!hasSyncFlag(key)) {
                filtered.add(key);
            }
        }
        return filtered;
    }

    /**
     * Loads the tournament by id and returns its isReentry value. It relies on excludeExisting
     * having run first so the row is present.
     */
    private boolean hasSyncFlag(TournamentKey tournamentKey) {
        return DatabaseServer.getInstance().runAndWait(() -> TournamentQueries.findTournament(tournamentKey.getId()).isReentry());
    }

    private boolean existsInDatabase(TournamentKey tournamentKey) {
        return DatabaseServer.getInstance().runAndWait(() -> TournamentQueries.exists(tournamentKey.getId()));
    }

    /**
     * ArrayListMultimap keeps insertion order within each network and allows duplicates. The
     * network id is cast to int before lookup.
     */
    private Multimap<PokerNetwork, TournamentKey> groupByNetwork(List<TournamentKey> tournamentKeys) {
        Multimap<PokerNetwork, TournamentKey> byNetwork = ArrayListMultimap.create();
        for (TournamentKey key : tournamentKeys) {
            byNetwork.put(PokerNetwork.findById((int) key.getNetworkId()), key);
        }
        return byNetwork;
    }

    /**
     * Marks every key in the group, one database call per key, no matter how many summaries were
     * parsed.
     */
    private void markSynced(Collection<TournamentKey> tournaments) {
        for (final TournamentKey key : tournaments) {
            DatabaseTaskService.getInstance().runCallable(
                    new Callable() {
                        @Override public Object call() {
                            TournamentQueries.markSynced(key.getId());
                            return null;
                        }
                    });

        }
    }

    @Override
    protected Object doInBackground() {
        return syncTournaments();
    }

    /**
     * Runs through runAndWait after a tournament is saved. It writes the format flags derived from
     * the metadata and sets the status to SYNCED again.
     */
    private static class MetadataUpdateTask implements Callable {
        private final TournamentInfo metaData;
        private final int tournamentId;

        public MetadataUpdateTask(TournamentInfo metaData, int id) {
            this.metaData = metaData;
            this.tournamentId = id;
        }

        /**
         * Flags are split on bare commas without trimming, so "a, b" gives the tokens "a" and "
         * b", and the second token matches nothing. If both turbo flags are present, TURBO and
         * SUPER_TURBO are both true and NORMAL_SPEED is false. With null flags only the SNG entry
         * is written. SNG is set only when the type equals "sng" exactly, case-sensitive.
         */
        public Void saveFormats() {
            Map<TournamentFormat, Boolean> formats = new HashMap<>();
            String someflags = metaData.getFlags();
            if (someflags != null) {
                Set<String> flags = Sets.newHashSet(Splitter.on(",").split(someflags));
                boolean isTurbo = flags.contains(TournamentFormat.TURBO.getSharkScopeFlag());
                boolean isSuperTurbo = flags.contains(TournamentFormat.SUPER_TURBO.getSharkScopeFlag());
                boolean isNormal = !isTurbo && !isSuperTurbo;
                formats.put(TournamentFormat.TURBO, isTurbo);
                formats.put(TournamentFormat.SUPER_TURBO, isSuperTurbo);
                formats.put(TournamentFormat.NORMAL_SPEED, isNormal);
                // Map SharkScope flags to local formats
                formats.put(TournamentFormat.SATELLITE, flags.contains(TournamentFormat.SATELLITE.getSharkScopeFlag()));
                formats.put(TournamentFormat.TIERED, flags.contains(TournamentFormat.TIERED.getSharkScopeFlag()));
                formats.put(TournamentFormat.DOUBLE_OR_NOTHING, flags.contains(TournamentFormat.DOUBLE_OR_NOTHING.getSharkScopeFlag()));
                formats.put(TournamentFormat.BOUNTY, flags.contains(TournamentFormat.BOUNTY.getSharkScopeFlag()));
                formats.put(TournamentFormat.REBUY, flags.contains(TournamentFormat.REBUY.getSharkScopeFlag()));
                formats.put(TournamentFormat.DEEPSTACK, flags.contains(TournamentFormat.DEEPSTACK.getSharkScopeFlag()));
                formats.put(TournamentFormat.MATRIX, flags.contains(TournamentFormat.MATRIX.getSharkScopeFlag()));
                formats.put(TournamentFormat.CASHOUT, flags.contains(TournamentFormat.CASHOUT.getSharkScopeFlag()));
                formats.put(TournamentFormat.RUSH, flags.contains(TournamentFormat.RUSH.getSharkScopeFlag()));
                formats.put(TournamentFormat.SHOOTOUT, flags.contains(TournamentFormat.SHOOTOUT.getSharkScopeFlag()));
                formats.put(TournamentFormat.FPP, flags.contains(TournamentFormat.FPP.getSharkScopeFlag()));
            }
            // Determine SNG from the tournament type
            String someType = metaData.getType();
            boolean isSng = someType.equals("sng");
            formats.put(TournamentFormat.SNG, isSng);

            // The formats are saved before the status is set, in the same database task.
            TournamentQueries.saveFormats(tournamentId, formats);
            TournamentQueries.setSyncStatus(tournamentId, SharkScopeSyncStatus.SYNCED);
            return null;
        }

        @Override public Object call() {
            return saveFormats();
        }
    }
}
