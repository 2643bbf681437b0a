/*
 * Records manual tournament corrections as comma-separated lines in a text file under the
 * application data directory and replays them onto stored tournaments. appendAudit maps the
 * editor's form model onto a TournamentEdit, and appendAuditRecord writes it, adding the header on
 * first use. importAuditEdits reads each row by fixed column position, finds the tournament by
 * number and network, and rebuilds it with the row's buy-in, entrants, placement, winnings,
 * bounties and description while carrying over its other fields. Each row runs as a database task
 * that must finish before the next row is read.
 */
package com.ixmemex.evlador.database.tournament;

import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.database.EditAuditLog;
import com.ixmemex.evlador.model.TableSummary;
import com.ixmemex.evlador.model.TournamentEdit;
import com.ixmemex.evlador.model.tournaments.Tournament;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.util.AppConstants;
import com.csvreader.CsvReader;
import com.google.common.io.FileWriteMode;
import com.google.common.io.Files;
import com.evlador.parser.model.PokerNetwork;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class TournamentEditAudit extends EditAuditLog {

    /**
     * The writer and the importer share this one fixed path.
     */
    public static final File auditFile = new File(AppConstants.APP_DATA_DIR, "tournament_edit_audit.txt");

    /**
     * Appends the edit made in the tournament editor, whose form model carries the tournament
     * number as name, the buy-in as minimum stake, the entries as maximum players, the hero's
     * winnings as maximum stake, the ranking as minimum players, the description as label and the
     * bounties as count.
     */
    public static void appendAudit(TableSummary edit) {
        appendAuditRecord(new TournamentEdit(edit.getNetwork(), edit.getName(), edit.getMinStake(), edit.getMaxPlayers(),
                edit.getMaxStake(), edit.getMinPlayers(), edit.getLabel(), edit.getCount()));
    }

    /**
     * Only the description is escaped; the tournament number and the numeric fields are written as
     * they are, and bounties follow the description as an eighth value.
     */
    public static void appendAuditRecord(TournamentEdit r) {
        try {
            Files.createParentDirs(auditFile);

            if (!auditFile.exists()) {
                // The header names seven columns while each record has eight values; the importer
                // reads by position, so the header is only skipped and never used for lookup.
                Files.asCharSink(auditFile, CHARSET).write("poker_network, tournament_number, buyin, entries, hero_winnings, hero_ranking, description\n");
            }

            String description = escapeCsvField(r.getDescription());
            // Positions here must match the importer's indexes: network 0, number 1, buy-in 2,
            // entries 3, winnings 4, ranking 5, description 6, bounties 7.
            final String recordAsLine = r.getPokerNetwork() + ", " + r.getTournamentNumber() + ", " + r.getBuyIn() + ", " + r.getEntries() + ", " + r.getHeroWinnings() + ", " + r.getHeroRanking() + ", " + description + ", " + r.getBounties() + "\n";
            Files.asCharSink(auditFile, CHARSET, FileWriteMode.APPEND).write(recordAsLine);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static int importAuditEdits() {
        if (!auditFile.exists()) {
            return 0;
        }

        try {
            int processedRows = 0;
            try (InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(auditFile), CHARSET)) {
                CsvReader r = new CsvReader(inputStreamReader);
                r.readHeaders();

                while (r.readRecord()) {
                    final PokerNetwork network = PokerNetwork.findByText(r.get(0));
                    // Rows with an unknown network are skipped and not counted.
                    if (network == null) {
                        continue;
                    }

                    final String tournamentNumber = r.get(1);
                    // Non-numeric or out-of-int-range values throw NumberFormatException, which is
                    // not caught here and ends the import.
                    final int buyInInCents = Integer.parseInt(r.get(2));
                    final int totalEntrants = Integer.parseInt(r.get(3));
                    final int winningsInCents = Integer.parseInt(r.get(4));
                    final int placement = Integer.parseInt(r.get(5));
                    final String description = r.get(6);
                    final int bountiesWonInCents;
                    // getColumnCount is per record, so a seven-column row imports with zero
                    // bounties and an eight-column row uses its last value.
                    if (r.getColumnCount() > 7) {
                        bountiesWonInCents = Integer.parseInt(r.get(7));
                    } else {
                        bountiesWonInCents = 0;
                    }
                    // For example, winnings of 1500 cents plus bounties of 250 give a total of
                    // 1750.
                    final int totalWinningsInCents = winningsInCents + bountiesWonInCents;

                    Callable<Boolean> callable = () -> {
                        Tournament existingTournament =  FinishesQuery.findTournament(tournamentNumber, network);
                        if (existingTournament != null) {
                            // Id, network, game type, start and end, title, freeroll, multi-day
                            // and re-entry flags, finish place, currency, prize, creation time and
                            // kind come from the stored tournament; buy-in, description, entrants,
                            // placement and the three winnings values come from the audit row.
                            Tournament updatedTournament = new Tournament(existingTournament.getTournamentId(), buyInInCents, existingTournament.getNetwork(), description, totalEntrants, existingTournament.getGameType(), placement, winningsInCents, bountiesWonInCents, totalWinningsInCents, existingTournament.getStart(), existingTournament.getEnd(), existingTournament.getTitle(), existingTournament.isFreeroll(), existingTournament.isMultiDay(), existingTournament.isReentry(), existingTournament.getFinishPlace(), existingTournament.getCurrency(), existingTournament.getPrizeCents(), existingTournament.getCreatedAt()).withKind(existingTournament.getKind());
                            FinishesQuery.updateTournament(updatedTournament);
                            return true;
                        } else {
                            // No stored tournament matches this number and network, so the row
                            // changes nothing.
                            return false;
                        }
                    };

                    Future<Boolean> booleanFuture = DatabaseServer.getInstance().submit(callable, DatabaseTaskPriority.MEDIUM);
                    try {
                        // Blocking here keeps rows applied in file order; the count also includes
                        // rows whose task returned false.
                        booleanFuture.get();
                        ++processedRows;
                    } catch (InterruptedException | ExecutionException e) {
                        // An interrupt or a failure inside the task is rethrown unchecked and
                        // stops the remaining rows.
                        throw new RuntimeException(e);
                    }

                }
                r.close();
            }
            return processedRows;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }


}
