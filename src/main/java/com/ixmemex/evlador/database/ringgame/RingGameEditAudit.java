/*
 * Records manual corrections to a player's ring game hand result as comma-separated lines in a
 * text file under the application data directory, and replays that file into the database.
 * appendAuditRecord writes the header on first use and then one line per edit. importAuditEdits
 * reads the lines back, finds the matching player hand for each row and overwrites its corrected
 * take, corrected rake and description. The write order of values and the read order of columns
 * must stay identical: network, game number, player, take, corrected take, rake, corrected rake,
 * showdown flag, description.
 */
package com.ixmemex.evlador.database.ringgame;

import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.database.EditAuditLog;
import com.ixmemex.evlador.database.dao.RingGameHandDao;
import com.ixmemex.evlador.model.RingGameHandEdit;
import com.ixmemex.evlador.model.hand.PlayerHandResult;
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

public class RingGameEditAudit extends EditAuditLog {

    /**
     * Both the writer and the importer use this one fixed path, so an edit appended here is what a
     * later import replays.
     */
    public static final File auditFile = new File(AppConstants.APP_DATA_DIR, "ring_game_hand_edit_audit.txt");

    /**
     * Creates the file with its header row on first use, then appends one line per edit. Only the
     * player name and the description go through escapeCsvField; the other fields are written as they are. An
     * IOException is rethrown unchecked.
     */
    public static void appendAuditRecord(RingGameHandEdit r) {
        try {
            Files.createParentDirs(auditFile);

            if (!auditFile.exists()) {
                // The header is only written when the file is missing; readHeaders consumes it on
                // import, and columns are then taken by position, not by header name.
                Files.asCharSink(auditFile, CHARSET).write("poker_network, gamenumber, playername, takeincents, takeincentscorrected, rakepaid, rakepaidcorrected, isshowdown, desription\n");
            }

            String description = escapeCsvField(r.getDescription());
            // The value order here must match the sequence of r.get(i++) calls in
            // importAuditEdits, since the importer reads columns strictly left to right.
            final String recordAsLine = r.getPokerNetwork() + ", " + r.getGameNumber() + ", " + escapeCsvField(r.getPlayerName()) + ", " + r.getTakeInCents() + ", " + r.getTakeInCentsCorrected() + ", " + r.getRakePaid() + ", " + r.getRakePaidCorrected() + ", " + r.isShowdown() + ", " + description + "\n";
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

                // i is a column cursor shared across a record; it must be back at 0 before the
                // next record, which happens on the skip path and after each completed task.
                int i = 0;
                while (r.readRecord()) {
                    // Rows whose first column names no known network are skipped and not counted.
                    final PokerNetwork network = PokerNetwork.findByText(r.get(i++));
                    if (network == null) {
                        i = 0;
                        continue;
                    }

                    // A non-numeric or out-of-range value makes Long.parseLong throw
                    // NumberFormatException, which is not caught here and ends the import.
                    final long gameNumber = Long.parseLong(r.get(i++));
                    final String playerName = r.get(i++);
                    final long takeInCents = Long.parseLong(r.get(i++));
                    final long takeInCentsCorrected = Long.parseLong(r.get(i++));
                    final long rakeInCents = Long.parseLong(r.get(i++));
                    final long rakeInCentsCorrected = Long.parseLong(r.get(i++));
                    final boolean isShowdown = Boolean.parseBoolean(r.get(i++));
                    final String description = r.get(i++);

                    // The lookup and update run as a task on the database server; false means no
                    // hand matched this network, game number and player name, and nothing is
                    // changed.
                    Callable<Boolean> callable = () -> {
                        PlayerHandResult h = RingGameHandDao.findPlayerHand(network, gameNumber, playerName);
                        if (h == null) {
                            // the edit cannot apply to this database - ignore it
                            return false;
                        }

                        h.setTakeInCentsCorrected(takeInCentsCorrected);
                        h.setRakePaidCorrected(rakeInCentsCorrected);
                        h.setDescription(description);

                        RingGameHandDao.update(h);
                        return true;
                    };

                    Future<Boolean> booleanFuture = DatabaseServer.getInstance().submit(callable, DatabaseTaskPriority.MEDIUM);
                    try {
                        // get() blocks until this row's task finishes, so rows are applied one at
                        // a time in file order.
                        booleanFuture.get();
                        i = 0;
                        // The count includes rows whose task returned false, because the Boolean
                        // result is not inspected.
                        processedRows++;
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
