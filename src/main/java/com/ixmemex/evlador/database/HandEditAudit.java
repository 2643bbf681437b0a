/*
 * Keeps a CSV audit trail of hand edits in a file under the data root and replays it into the
 * database. appendAuditRecord creates the file with a header row on first use and then appends one
 * comma-separated line per call. importAuditFile reads the file back, skips the header, and for
 * each record whose first field names a known network submits a database task that looks up the
 * player's hand and stores the corrected take-in, rake and description. Records are applied one at
 * a time in file order, each waiting for its task to finish.
 */
package com.ixmemex.evlador.database;

import com.ixmemex.evlador.gui.ChartSettings;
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

public class HandEditAudit extends EditAuditLog {

    public static final File AUDIT_FILE = new File(AppSettings.DATA_ROOT, "ring_game_hand_edit_audit.txt");

    /**
     * Writes the header only when the file is created, then appends one line per call. Only the
     * last field goes through escapeCsvField.
     */
    public static void appendAuditRecord(ChartSettings chartSettings) {
        try {
            Files.createParentDirs(AUDIT_FILE);
            // The header goes in only when the file is missing; this non-append write creates the
            // file, and the append below then adds the record after the header.
            if (!AUDIT_FILE.exists()) {
                Files.asCharSink(AUDIT_FILE, CHARSET).write("poker_network, gamenumber, playername, takeincents, takeincentscorrected, rakepaid, rakepaidcorrected, isshowdown, desription\n");
            }
            final String noComma = escapeCsvField(chartSettings.getSessionName());
            // Fields are joined with a comma and a space and the line ends in a newline;
            // importAuditFile reads fields back by position, so this order and the header's nine
            // columns must stay in step.
            final String csv = chartSettings.getNetwork() + ", " + chartSettings.getBankroll() + ", " + chartSettings.getTableName() + ", " + chartSettings.getWinnings() + ", " + chartSettings.getRake() + ", " + chartSettings.getHands() + ", " + chartSettings.getDuration() + ", " + chartSettings.isActive() + ", " + noComma + "\n";
            Files.asCharSink(AUDIT_FILE, CHARSET, FileWriteMode.APPEND).write(csv);
        } catch (IOException e) {
            // I/O failures surface as unchecked exceptions, so callers need no throws clause.
            throw new RuntimeException(e);
        }
    }

    public static int importAuditFile() {
        // With no audit file there is nothing to replay, so the import reports 0.
        if (!AUDIT_FILE.exists()) {
            return 0;
        }
        try (InputStreamReader fr = new InputStreamReader(new FileInputStream(AUDIT_FILE), CHARSET)) {
            CsvReader csvReader = new CsvReader(fr);
            // Consumes the first line as headers so the loop starts at the first data record.
            csvReader.readHeaders();
            int count = 0;
            // i is the next column to read; it must be back at 0 before each record, which both
            // the skip path and the success path ensure.
            int i = 0;
            while (csvReader.readRecord()) {
                final PokerNetwork network = PokerNetwork.findByText(csvReader.get(i++));
                // A record whose first field is not a known network is skipped, and the column
                // index is reset so the next record starts at column 0.
                if (network == null) {
                    i = 0;
                    continue;
                }
                final long gameNumber = Long.parseLong(csvReader.get(i++));
                final String playerName = csvReader.get(i++);
                final long currentTakeInCents = Long.parseLong(csvReader.get(i++));
                final long newTakeInCents = Long.parseLong(csvReader.get(i++));
                final long currentRakePaidCents = Long.parseLong(csvReader.get(i++));
                final long rakePaidCents = Long.parseLong(csvReader.get(i++));
                final boolean didShowdown = Boolean.parseBoolean(csvReader.get(i++));
                final String reason = csvReader.get(i++);
                // Lookup and update run inside one database task; when no matching hand is found
                // nothing is written and the task yields false.
                Callable<Boolean> callable = () -> {
                    RingGameHandVO ringGameHand = HandQueries.findPlayerHandCorrection(network, gameNumber, playerName);
                    if (ringGameHand != null) {
                        ringGameHand.setTakeInCentsCorrected(newTakeInCents);
                        ringGameHand.setRakePaidCorrected(rakePaidCents);
                        ringGameHand.setDescription(reason);
                        HandQueries.correctRingGameHand(ringGameHand);
                        return true;
                    } else {
                        return false;
                    }
                };
                // Submitted at MEDIUM priority; get blocks until the task ends, so the next record
                // is read only after this one has been applied.
                Future<Boolean> future = DatabaseServer.getInstance().submit(callable, DatabaseTaskPriority.MEDIUM);
                try {
                    future.get();
                    count++;
                    i = 0;
                } catch (InterruptedException | ExecutionException e) {
                    // An interruption or a failure inside the task stops the whole import with an
                    // unchecked exception.
                    throw new RuntimeException(e);
                }
            }
            csvReader.close();
            // count is the number of records whose database task completed.
            return count;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

}
