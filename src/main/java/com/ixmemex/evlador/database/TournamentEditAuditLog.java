/*
 * Keeps a CSV file of tournament edits under the application data root and replays it into the
 * database. appendEdit creates the file with a header line on first use and appends one
 * comma-separated line per GameRecord. loadEdits reads each record, finds the stored tournament by
 * number and network, and writes an updated TournamentRecord on the database server. It waits for
 * each update before reading the next line. I/O failures in either method are rethrown as
 * RuntimeException.
 */
package com.ixmemex.evlador.database;

import com.ixmemex.evlador.gui.GameRecord;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.util.AppSettings;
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

public class TournamentEditAuditLog extends EditAuditLog {

    public static final File auditFile = new File(AppSettings.DATA_ROOT,  "tournament_edit_audit.txt");

    public static void appendEdit(GameRecord rec) {
        try {
            Files.createParentDirs(auditFile);
            if (!auditFile.exists()) {
                // The header is written only when the file does not exist yet, so it appears once,
                // at the top.
                Files.asCharSink(auditFile, CHARSET).write("poker_network, tournament_number, buyin, entries, hero_winnings, hero_ranking, description\n");
            }
            // Only the notes field goes through escapeCsvField; the other values are written as
            // their plain string forms, joined by a comma and a space.
            String notes = escapeCsvField(rec.getNotes());
            String data = rec.getNetwork() + ", "
                    + rec.getName() + ", "
                    + rec.getRebuys() + ", "
                    + rec.getSeatNumber() + ", "
                    + rec.getAddOns() + ", "
                    + rec.getChipCount() + ", "
                    + notes + ", "
                    + rec.getBustouts() + "\n";
            Files.asCharSink(auditFile, CHARSET, FileWriteMode.APPEND).write(data);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static int loadEdits() {
        if (!auditFile.exists()) {
            return 0;
        }

        try (InputStreamReader reader = new InputStreamReader(new FileInputStream(auditFile), CHARSET)) {
            CsvReader csvReader = new CsvReader(reader);
            csvReader.readHeaders();

            int count = 0;
            while (csvReader.readRecord()) {
                PokerNetwork network = PokerNetwork.findByText(csvReader.get(0));
                // A row whose first field names no known network is skipped and not counted.
                if (network == null) {
                    continue;
                }
                final String tournamentNumber = csvReader.get(1);
                // Integer.parseInt throws NumberFormatException on a malformed number, and that
                // ends the whole load.
                final int buyIn = Integer.parseInt(csvReader.get(2));
                final int entries = Integer.parseInt(csvReader.get(3));
                final int heroPrizeMoney = Integer.parseInt(csvReader.get(4));
                final int heroRanking = Integer.parseInt(csvReader.get(5));
                final String notes = csvReader.get(6);
                final int totalBountiesFromCSV;
                // The eighth column is optional; a row with only seven fields gets a bounty total
                // of zero.
                if (csvReader.getColumnCount() > 7) {
                    totalBountiesFromCSV = Integer.parseInt(csvReader.get(7));
                } else {
                    totalBountiesFromCSV = 0;
                }
                final int heroPrizeMoneyWithoutBounties = heroPrizeMoney + totalBountiesFromCSV;

                // The lookup and the update run as one task on the database server. The task
                // returns false and changes nothing when no tournament matches.
                Callable task = () -> {
                    TournamentRecord tournament = TournamentQueries.findByTournamentNumber(tournamentNumber, network);
                    if (tournament == null) {
                        return false;
                    }
                    TournamentQueries.updateTournament(new TournamentRecord(tournament.getId(), buyIn, tournament.getNetwork(),
                            notes, entries, tournament.getGameType(), heroRanking, heroPrizeMoney, totalBountiesFromCSV, heroPrizeMoneyWithoutBounties, tournament.getStartTime(), tournament.getEndTime(),
                            tournament.getTournamentNumber(), tournament.isZoom(), tournament.isPlayMoney(), tournament.isFpp(), tournament.getPlayerId(), tournament.getPlayerName(), tournament.getHands()));
                    return true;
                };

                Future future = DatabaseServer.getInstance().submit(task, DatabaseTaskPriority.MEDIUM);
                try {
                    // Waiting here applies the edits one at a time in file order. count grows once
                    // the task completes, whether the task returned true or false.
                    future.get();
                    count++;
                } catch (InterruptedException | ExecutionException e) {
                    throw new RuntimeException(e);
                }
            }
            csvReader.close();
            return count;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

}
