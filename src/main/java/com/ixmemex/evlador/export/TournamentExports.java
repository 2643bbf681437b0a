/*
 * Streams one tournament's hand histories into a chosen text file and builds network-prefixed
 * tournament file names. The query's row handler appends each hand to the file as rows arrive, and
 * the returned FutureTask carries that query.
 */
package com.ixmemex.evlador.export;

import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.database.ExportQueries;
import com.ixmemex.evlador.model.tournaments.Tournament;
import com.google.common.base.Charsets;
import com.google.common.io.FileWriteMode;
import com.google.common.io.Files;
import com.evlador.db.ColumnNamesRowHandler;
import com.evlador.parser.model.PokerNetwork;

import java.io.File;
import java.io.IOException;
import java.sql.ResultSet;
import java.util.concurrent.FutureTask;

import lombok.SneakyThrows;

public final class TournamentExports {

    private TournamentExports() {
    }

    /**
     * Example: a network whose name is "Full Tilt" with suffix "summary" gives
     * "full_tilt_tournament_summary.txt".
     */
    public static String tournamentFileName(PokerNetwork network, String suffix) {
        return NetworkSlug.slugify(network) + "_tournament_" + suffix + ".txt";
    }

    public static FutureTask<Void> exportTournamentHands(final Tournament tournament, final File selectedFile) {
        ColumnNamesRowHandler handler = new ColumnNamesRowHandler() {
            // SneakyThrows lets the SQLException from getString leave the handler unchecked.
            @SneakyThrows
            @Override
            protected boolean handleRow(ResultSet row, int rowNumber) {
                // Stops reading rows once the async task is cancelled with interruption.
                if (Thread.currentThread().isInterrupted()) {
                    return false;
                }
                // Each hand is followed by a blank line so hands stay separated in the file.
                String text = row.getString("text") + "\n\n";
                try {
                    // Opens, appends and closes the file for every row; the caller empties
                    // selectedFile before the export starts.
                    Files.asCharSink(selectedFile, Charsets.UTF_8, FileWriteMode.APPEND).write(text);
                } catch (IOException ex) {
                    throw new ExportException(ex);
                }
                return true;
            }
        };
        // The tournament id is the only bound parameter for the hands query.
        return DatabaseServer.getInstance().getJdbcTemplate().queryCallbackAsync(ExportQueries.tournamentHandsSql(), handler,
                tournament.getTournamentId());
    }
}
