/*
 * Syncs local tournaments with SharkScope on a SwingWorker background thread. syncTournaments
 * resets sync status, loads the pending tournaments and drops closed networks. syncWithServer
 * fetches metadata and results for the whole batch, merges each result into its local record and
 * writes format flags. Tournaments the server returned nothing for are then filtered and reported
 * as missing, network by network. Progress snapshots built from the shared counters reach the
 * listener on the EDT through process, and done() publishes a FINISHED snapshot and sets the
 * panel's status label. Every database step goes through submitAndWait, so the worker blocks on
 * each query.
 */
package com.ixmemex.evlador.sharkscope;

import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.database.PendingTournament;
import com.ixmemex.evlador.database.SharkScopeImporter;
import com.ixmemex.evlador.database.TournamentQueries;
import com.ixmemex.evlador.database.TournamentRecord;
import com.ixmemex.evlador.filter.TournamentFormat;
import com.ixmemex.evlador.gui.actions.SignOutAction;
import com.ixmemex.evlador.gui.forms.SharkScopeSyncPanel;
import com.ixmemex.evlador.AppConfig;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.TournamentSummaries;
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

import javax.swing.SwingWorker;

import org.apache.commons.lang3.SystemUtils;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.jetbrains.annotations.NotNull;

public class SharkScopeSync extends SwingWorker<Void, SyncProgress> {

  /**
   * Append-only text log of tournaments reported as missing; its path is resolved once, when the
   * class loads.
   */
  public static final File syncLogFile = resolveLogFile();

  /**
   * On macOS the log goes under the user's Library/Logs folder; elsewhere it goes under
   * LOCALAPPDATA when that variable is set, otherwise APPDATA, in a folder named by the app's name
   * property.
   */
  private static File resolveLogFile() {
    String fileName = "sharkscope_sync.log";
    if (SystemUtils.IS_OS_MAC) {
      return new File(SystemUtils.getUserHome() + "/Library/Logs/" + fileName);
    } else {
      String dir = System.getenv().containsKey("LOCALAPPDATA") ? System.getenv("LOCALAPPDATA") : System.getenv("APPDATA");
      String name = AppConfig.getProperty("name");
      return new File(dir + "/Barbary Software/" + name + "/" + fileName);
    }
  }

  /**
   * Counters copied into every progress snapshot: tournamentsToSync is the number found,
   * syncedCount those merged from server results, and processedCount and missingCount those
   * handled and reported in the per-network missing pass.
   */
  private int tournamentsToSync = 0;
  private int syncedCount = 0;
  private int processedCount = 0;
  private int missingCount = 0;
  private final SyncCallback progressListener;
  private final SharkScopeSyncPanel view;
  private final DatabaseServer database;
  /**
   * Replaced by the fetcher's failed-network map in syncWithServer; done() publishes its keys as
   * the names of networks that failed.
   */
  private Map<String, Boolean> syncFlags;

  public SharkScopeSync(SyncCallback progressListener, SharkScopeSyncPanel view) {
    this.progressListener = progressListener;
    this.view = view;
    syncFlags = new HashMap<>();
    database = DatabaseServer.getInstance();
  }

  /**
   * Runs on the worker thread. SharkScope errors are caught here and end the method with null, so
   * done() treats those runs as a normal finish rather than a failure.
   */
  protected Void syncTournaments() {
    Log.info("Starting SharkScope Sync...");
    database.submitAndWait(() -> {
      TournamentQueries.resetSharkScopeSyncStatus();
      return null;
    });
    List<PendingTournament> records = database.submitAndWait(TournamentQueries::findTournamentsToSync);
    // Closed networks are dropped before counting, so tournamentsToSync covers only tournaments
    // that are sent to the server.
    records = SharkScopeService.getInstance().filterClosedNetworks(records);
    Log.info("Local tournaments to sync: " + records.size());
    if (records.isEmpty()) return null;

    tournamentsToSync += records.size();

    List<PendingTournament> unsyncedTournaments;

    // Each caught error abandons the whole sync; only the credential, session and API errors also
    // sign the user out.
    try {
      unsyncedTournaments = syncWithServer(records);
    } catch (SharkScopeServerException ex) {
      Log.warning("Hero player name not found or not opted in on SharkScope. Skipping these tournaments. Check your opt-in status at SharkScope website.");
      return null;
    } catch (ServerErrorException ex) {
      Log.warning("Poker network not found. Betclic, CoinPoker and GGPoker not supported by SharkScope. Skipping these tournaments.");
      return null;
    } catch (InvalidCredentialsException | ExpiredSessionException | SharkScopeApiException ex) {
      SignOutAction.signoutInvalidCredentials();
      return null;
    }

    // Only tournaments the server returned nothing for reach the missing pass, minus those already
    // marked reported and FPP tournaments.
    List<PendingTournament> missingTournaments = filterUnsynced(unsyncedTournaments);
    syncByNetwork(missingTournaments);

    return null;
  }

  /**
   * Reports each supported network's group as missing in one batch, checking for cancel between
   * networks; unsupported networks are skipped without touching the counters. processedCount grows
   * by the whole group, while missingCount grows by what the sync method returns, e.g. a group of
   * 5 where 3 summaries parse adds 5 and 3.
   */
  private void syncByNetwork(List<PendingTournament> tournaments) {
    int reportedCount;
    Multimap<PokerNetwork, PendingTournament> byNetwork = groupByNetwork(tournaments);
    for (PokerNetwork pokerNetwork : byNetwork.keySet()) {
      if (isCancelled()) break;
      if (!isSupportedNetwork(pokerNetwork)) continue;

      Collection<PendingTournament> pending = byNetwork.get(pokerNetwork);
      if (pokerNetwork.equals(PokerNetwork.POKER_STARS)) {
        reportedCount = syncPokerStars(pending);
        // This log line is written for every tournament in the group, not only those whose summary
        // was found.
        for (PendingTournament p : pending) {
          appendToLog("Reported PokerStars tournament " + p.getTournamentNumber() + " as missing.");
        }
      } else if (pokerNetwork.equals(PokerNetwork.PARTY_POKER)) {
        reportedCount = syncPartyPoker(pending);
      } else if (pokerNetwork.equals(PokerNetwork.WINNING_NETWORK)) {
        reportedCount = syncWinningNetwork(pending);
      } else {
        reportedCount = 0;
      }
      missingCount += reportedCount;
      processedCount += pending.size();
      publish(new SyncProgress(SyncProgressState.RUNNING, syncedCount, tournamentsToSync, processedCount, missingCount, null));
    }
  }

  /**
   * Opens the file in append mode for each line and prefixes the current time; a write failure is
   * only logged, so the sync continues.
   */
  private void appendToLog(String s) {
    try {
      Files.asCharSink(syncLogFile, StandardCharsets.UTF_8, FileWriteMode.APPEND).write(DateTime.now() + ": " + s + "\n");
    } catch (IOException e) {
      Log.warning("Unable to log to sync log file", e);
    }
  }

  /**
   * Loads each tournament's stored summary text, parses it and sends every built report. The whole
   * group is marked reported once any summary parsed, and the return is the number parsed, not the
   * group size; with nothing parsed, nothing is sent or marked and 0 is returned.
   */
  private int syncPokerStars(Collection<PendingTournament> records) {
    int reportedCount = 0;
    List<String> lookups = lookupPokerStarsIds(records);
    List<TournamentSummary2> parsed = TournamentSummaries.parseSummaries(lookups);
    if (!parsed.isEmpty()) {
      MissingGamesReporter reporter = new MissingGamesReporter();
      String[] valueList = reporter.buildReports(parsed);
      // A null report array sends nothing, but the group is still marked reported.
      if (valueList != null) {
        for (String values : valueList) {
          reporter.reportMissingGames(values);
        }
      }
      markReported(records);
      reportedCount = parsed.size();
    }
    return reportedCount;
  }

  /**
   * Same flow as syncPokerStars, except the reports come from local tournament records rather than
   * parsed summary text.
   */
  private int syncPartyPoker(Collection<PendingTournament> records) {
    int reportedCount = 0;
    List<TournamentRecord> fromLocalDatabase = findLocalTournaments(records);
    if (!fromLocalDatabase.isEmpty()) {
      MissingGamesReporter reporter = new MissingGamesReporter();
      String[] valueList = reporter.buildRecordReports(fromLocalDatabase);
      if (valueList != null) {
        for (String values : valueList) {
          reporter.reportMissingGames(values);
        }
      }
      markReported(records);
      reportedCount = fromLocalDatabase.size();
    }
    return reportedCount;
  }

  /**
   * Same flow as syncPokerStars, with the summary text parsed by the WPN parser.
   */
  private int syncWinningNetwork(Collection<PendingTournament> records) {
    int reportedCount = 0;
    List<String> lookups = lookupWinningIds(records);
    List<TournamentSummary2> parsed = TournamentSummaries.parseWpnSummaries(lookups);
    if (!parsed.isEmpty()) {
      MissingGamesReporter reporter = new MissingGamesReporter();
      String[] valueList = reporter.buildReports(parsed);
      if (valueList != null) {
        for (String values : valueList) {
          reporter.reportMissingGames(values);
        }
      }
      markReported(records);
      reportedCount = parsed.size();
    }
    return reportedCount;
  }

  private boolean isSupportedNetwork(PokerNetwork pokerNetwork) {
    return pokerNetwork.equals(PokerNetwork.POKER_STARS) ||
        pokerNetwork.equals(PokerNetwork.PARTY_POKER) ||
        pokerNetwork.equals(PokerNetwork.WINNING_NETWORK);
  }

  /**
   * Returns summary texts, one per tournament that has one stored, so the list may be shorter than
   * the input; each lookup is a separate blocking query.
   */
  @NotNull
  private List<String> lookupPokerStarsIds(Collection<PendingTournament> records) {
    List<String> lookups = new ArrayList<>();
    for (PendingTournament r : records) {
      final PendingTournament tournament = r;
      String id = DatabaseServer.getInstance().submitAndWait(() -> TournamentQueries.findSummaryText(tournament.getTournamentNumber(), PokerNetwork.POKER_STARS));
      if (id != null) lookups.add(id);
    }
    return lookups;
  }

  /**
   * Same as lookupPokerStarsIds for the WINNING_NETWORK summaries.
   */
  @NotNull
  private List<String> lookupWinningIds(Collection<PendingTournament> records) {
    List<String> lookups = new ArrayList<>();
    for (PendingTournament r : records) {
      final PendingTournament tournament = r;
      String id = DatabaseServer.getInstance().submitAndWait(() -> TournamentQueries.findSummaryText(tournament.getTournamentNumber(), PokerNetwork.WINNING_NETWORK));
      if (id != null) lookups.add(id);
    }
    return lookups;
  }

  /**
   * One blocking lookup by id per tournament; tournaments with no local record are dropped.
   */
  @NotNull
  private List<TournamentRecord> findLocalTournaments(Collection<PendingTournament> records) {
    List<TournamentRecord> list = new ArrayList<>();
    for (PendingTournament r : records) {
      Callable<TournamentRecord> callable = () -> TournamentQueries.findById(r.getId());
      TournamentRecord single = DatabaseServer.getInstance().submitAndWait(callable);
      if (single != null) list.add(single);
    }
    return list;
  }

  /**
   * Both filters issue one blocking query per tournament.
   */
  private List<PendingTournament> filterUnsynced(List<PendingTournament> records) {
    return excludeSkipped(excludeAlreadySynced(records));
  }

  /**
   * Database task that turns SharkScope's comma-separated flag string into format booleans and
   * marks the tournament synced; submitAndWait runs it through call().
   */
  private static class FormatSyncTask implements Callable<Void> {

    private final TournamentInfo metadata;
    private final int tournamentId;

    public FormatSyncTask(TournamentInfo metadata, int tournamentId) {
      this.metadata = metadata;
      this.tournamentId = tournamentId;
    }

    public Void syncFormats() {
      Map<TournamentFormat, Boolean> formatFlags = new HashMap<>();
      String flags = metadata.getSharkScopeFlags();
      // Without a flag string only the SNG entry is put in the map.
      if (flags != null) {
        // Split on commas exactly, with no trimming, so a flag with surrounding spaces does not
        // match.
        Set<String> parsedFlags = Sets.newHashSet(Splitter.on(",").split(flags));
        boolean turbo = parsedFlags.contains(TournamentFormat.TURBO.getSharkScopeFlag());
        boolean superTurbo = parsedFlags.contains(TournamentFormat.SUPER_TURBO.getSharkScopeFlag());
        // Normal speed is derived, e.g. a flag set holding only the satellite flag gives SATELLITE
        // true, TURBO and SUPER_TURBO false, and so NORMAL_SPEED true.
        boolean normalSpeed = !turbo && !superTurbo ;
        formatFlags.put(TournamentFormat.TURBO, turbo);
        formatFlags.put(TournamentFormat.SUPER_TURBO, superTurbo);
        formatFlags.put(TournamentFormat.NORMAL_SPEED, normalSpeed);
        formatFlags.put(TournamentFormat.SATELLITE, parsedFlags.contains(TournamentFormat.SATELLITE.getSharkScopeFlag()));
        formatFlags.put(TournamentFormat.TIERED, parsedFlags.contains(TournamentFormat.TIERED.getSharkScopeFlag()));
        formatFlags.put(TournamentFormat.DOUBLE_OR_NOTHING, parsedFlags.contains(TournamentFormat.DOUBLE_OR_NOTHING.getSharkScopeFlag()));
        formatFlags.put(TournamentFormat.BOUNTY, parsedFlags.contains(TournamentFormat.BOUNTY.getSharkScopeFlag()));
        formatFlags.put(TournamentFormat.REBUY, parsedFlags.contains(TournamentFormat.REBUY.getSharkScopeFlag()));
        formatFlags.put(TournamentFormat.DEEPSTACK, parsedFlags.contains(TournamentFormat.DEEPSTACK.getSharkScopeFlag()));
        formatFlags.put(TournamentFormat.MATRIX, parsedFlags.contains(TournamentFormat.MATRIX.getSharkScopeFlag()));
        formatFlags.put(TournamentFormat.CASHOUT, parsedFlags.contains(TournamentFormat.CASHOUT.getSharkScopeFlag()));
        formatFlags.put(TournamentFormat.RUSH, parsedFlags.contains(TournamentFormat.RUSH.getSharkScopeFlag()));
        formatFlags.put(TournamentFormat.SHOOTOUT, parsedFlags.contains(TournamentFormat.SHOOTOUT.getSharkScopeFlag()));
        formatFlags.put(TournamentFormat.FPP, parsedFlags.contains(TournamentFormat.FPP.getSharkScopeFlag()));
      }
      String gameType = metadata.getGameType();
      // gameType must be non-null; SNG is true only for the exact lowercase text "sng".
      formatFlags.put(TournamentFormat.SNG, gameType.equals("sng"));
      TournamentQueries.setFormatFlags(tournamentId, formatFlags);
      TournamentQueries.setSharkScopeSyncStatus(tournamentId, SharkScopeSyncStatus.SYNCED);
      return null;
    }

    @Override
    public Void call() {
      return syncFormats();
    }
  }

  /**
   * Maps tournament numbers to local records, then asks the fetcher once for metadata and once for
   * results for the whole batch. A tournament with a result and a local record is merged, saved
   * and marked SYNCED, and gets format flags if metadata came back. A result with no local record,
   * or a failed merge, is marked not found but not returned. No result marks it not found and
   * returns it for the missing pass.
   */
  @NotNull
  private List<PendingTournament> syncWithServer(List<PendingTournament> records) {
    List<PendingTournament> unsyncedTournaments = new ArrayList<>();
    for (PendingTournament r : records) {
      r.getNetworkId();
    }
    // Keyed by tournament number; if two local records share a number, only the last one is kept.
    final Map<Integer, TournamentRecord> map = new HashMap<>();
    for (TournamentRecord r : findLocalTournaments(records)) {
      map.put(r.getTournamentNumber(), r);
    }

    TournamentDataFetcher syncher = new TournamentDataFetcher();
    Map<PendingTournament, TournamentInfo> metadataByPendingTournament = syncher.queryBareTournaments(records);
    Map<PendingTournament, TournamentResult> resultsByPendingTournament = syncher.fetchCompletedTournaments(records);
    // Overwrites the field that done() reads later.
    syncFlags = syncher.getFailedNetworks();
    // Cancelling stops the walk; tournaments after that point are neither marked nor returned.
    for (int i = 0; i < records.size() && !isCancelled(); i++) {
      final PendingTournament tournament = records.get(i);
      final int tournamentId = tournament.getId();
      if (resultsByPendingTournament.containsKey(tournament)) {
        Log.info("Received tournament data from server for #" + tournament.getTournamentNumber());
        TournamentRecord local = map.get(tournament.getTournamentNumber());
        if (local == null) {
          Log.error("Cannot find from local database tournament data for #" + tournament.getTournamentNumber());
          Log.error("Skipping synching of this tournament #" + tournament.getTournamentNumber());
          database.submitAndWait(() -> {
            markNotFound(tournamentId);
            return null;
          });
          continue;
        }

        TournamentRecord updatedRecord;
        try {
          updatedRecord = SharkScopeImporter.mergeSharkScopeResult(local, resultsByPendingTournament.get(tournament));
        } catch (SharkScopeException3 ex) {
          Log.info(ex.getMessage());
          updatedRecord = null;
        }

        if (updatedRecord == null) {
          Log.error("Cannot create from local database updated tournament data for #" + tournament.getTournamentNumber());
          Log.error("Skipping synching of this tournament #" + tournament.getTournamentNumber());
          database.submitAndWait(() -> {
            markNotFound(tournamentId);
            return null;
          });
          continue;
        }

        final TournamentRecord finalRecord = updatedRecord;
        // Executors.callable wraps both writes into one submitted task, so the status is set only
        // after the update has run.
        database.submitAndWait(Executors.callable(() -> {
          TournamentQueries.updateTournament(finalRecord);
          TournamentQueries.setSharkScopeSyncStatus(tournamentId, SharkScopeSyncStatus.SYNCED);
        }));

        // The tournament still counts as synced without metadata, because its result was already
        // saved above.
        boolean successfullySynced = false;
        if (metadataByPendingTournament.containsKey(tournament)) {
          TournamentInfo tournamentInfo = metadataByPendingTournament.get(tournament);
          database.submitAndWait(new FormatSyncTask(tournamentInfo, tournamentId));
          successfullySynced = true;
        } else {
          Log.error("No tournament metadata received for tournament #" + tournament.getTournamentNumber());
        }

        if(successfullySynced) {
          Log.info("Synched tournament #" + tournament.getTournamentNumber() + " OK.");
        } else{
          Log.info("Synched partially tournament #" + tournament.getTournamentNumber() + " without metadata.");
        }

        syncedCount++;
      } else {
        Log.info("Sync failed for tournament #" + tournament.getTournamentNumber() + ", no data received from server.");
        database.submitAndWait(() -> {
          markNotFound(tournamentId);
          return null;
        });
        unsyncedTournaments.add(tournament);
      }
      // Published after each tournament, including skipped ones; processedCount and missingCount
      // do not change in this pass.
      publish(new SyncProgress(SyncProgressState.RUNNING, syncedCount, tournamentsToSync, processedCount, missingCount, null));
    }
    return unsyncedTournaments;
  }

  /**
   * Records an attempt with the not-found status; callers run it inside a database task.
   */
  private void markNotFound(int tournamentId) {
    TournamentQueries.recordSyncAttempt(tournamentId, SharkScopeSyncStatus.NOT_FOUND_IN_SHARKSCOPE_DATABASE);
  }

  /**
   * Runs on the EDT after the worker ends. get() rethrows a cancel as CancellationException and a
   * worker failure as ExecutionException; each path sets the panel's status label.
   */
  @Override
  protected void done() {
    try {
      get();
      List<String> toList = null;
      if (syncFlags != null && !syncFlags.isEmpty()) {
        // Copies the failed network names into the FINISHED snapshot; the list stays null when
        // none failed.
        toList = Arrays.asList(syncFlags.keySet().toArray(new String[0]));
      }
      publish(new SyncProgress(SyncProgressState.FINISHED, syncedCount, tournamentsToSync, processedCount, missingCount, toList));
      Log.info("Sync finished. Tournaments synced: " + syncedCount);
      String localizedStatus = Messages2.getMessage("sharkscopesync.mostrecentsynccompleted", new DateTime().toString(DateTimeFormat.mediumDateTime()));
      view.getStatusLabel().setText(localizedStatus);
    } catch (CancellationException | InterruptedException e) {
      String errorMessage = "Sync cancelled";
      view.getStatusLabel().setText(errorMessage);
      Log.warning(errorMessage, e);
    } catch (ExecutionException e) {
      Log.error("SharkScope Sync failed.");
      Log.error(e);
      String errorMessage = Messages2.getMessage("sharkscopesync.mostrecentsyncfailed");
      view.getStatusLabel().setText(errorMessage);
    }
  }

  /**
   * Keeps only tournaments that an earlier markReported has not marked reported missing.
   */
  private List<PendingTournament> excludeAlreadySynced(List<PendingTournament> records) {
    List<PendingTournament> filtered = new ArrayList<>();
    for (PendingTournament r : records) {
      if (!isReportedMissing(r)) filtered.add(r);
    }
    return filtered;
  }

  private List<PendingTournament> excludeSkipped(List<PendingTournament> records) {
    List<PendingTournament> filtered = new ArrayList<>();
    for (PendingTournament r : records) {
      if (!isFppTournament(r)) filtered.add(r);
    }
    return filtered;
  }

  /**
   * Loads the full record of each tournament just to read its FPP flag.
   */
  private boolean isFppTournament(PendingTournament r) {
    return DatabaseServer.getInstance().submitAndWait(() -> {
      final TournamentRecord record = TournamentQueries.findById(r.getId());
      return record.isFpp();
    });
  }

  private boolean isReportedMissing(PendingTournament r) {
    return DatabaseServer.getInstance().submitAndWait(() -> {
      final Boolean localRecord = TournamentQueries.isReportedMissing(r.getId());
      return localRecord;
    });
  }

  /**
   * Each tournament goes under the network found from its network id; ArrayListMultimap keeps
   * input order within a network.
   */
  private Multimap<PokerNetwork, PendingTournament> groupByNetwork(List<PendingTournament> records) {
    final Multimap<PokerNetwork, PendingTournament> byNetwork = ArrayListMultimap.create();
    for (PendingTournament record : records) {
      byNetwork.put(PokerNetwork.findById(record.getNetworkId()), record);
    }
    return byNetwork;
  }

  /**
   * One blocking database task per tournament.
   */
  private void markReported(Collection<PendingTournament> records) {
    for (PendingTournament r : records) {
      final PendingTournament tournament = r;
      DatabaseServer.getInstance().submitAndWait(() -> {
        TournamentQueries.markReportedMissing(tournament.getId());
        return null;
      });
    }
  }

  /**
   * Each published snapshot is handed to the listener in order; SwingWorker may merge several
   * publish calls into one chunk list.
   */
  @Override
  protected void process(List<SyncProgress> chunks) {
    // called from the EDT
    chunks.forEach(progressListener::onComplete);
  }

  @Override
  protected Void doInBackground() {
    // runs in background thread
    return syncTournaments();
  }
}
