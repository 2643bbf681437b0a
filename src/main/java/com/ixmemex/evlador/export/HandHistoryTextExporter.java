/*
 * Writes stored hand history text, and for tournaments the summary text, as UTF-8 files in an
 * output directory. execute runs two phases in order, hand histories and then tournament
 * summaries, and resets progress for each. It skips the second phase if cancel was called during
 * the first. Each phase builds its query and runs it through submitAndWait with a row handler that
 * writes files as rows arrive. Hand histories are split into numbered files of ROWS_PER_FILE
 * entries, while each tournament summary goes to its own file named by tournament id.
 */
package com.ixmemex.evlador.export;

import com.ixmemex.evlador.database.RingGameFilterUtil;
import com.ixmemex.evlador.database.SharkScopeImporter;
import com.ixmemex.evlador.database.TournamentQueries;
import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.filter.FilterSet;
import com.google.common.base.Charsets;
import com.evlador.database.ColumnLabelRowHandler;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.TableType;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicReference;

public class HandHistoryTextExporter extends Exporter {

    // Number of hand histories written to each output file
    private static final int ROWS_PER_FILE = 1000;

    /**
     * True for the directory-only constructor, which exports every stored hand and summary with no
     * filter and no table type.
     */
    private final boolean exportAll;
    private final File outputDir;
    private final FilterSet filter;
    private final TableType tableType;
    /**
     * Volatile so that a value set by cancel on one thread is seen by the row handlers on
     * whichever thread runs them.
     */
    private volatile boolean cancelled = false;

    public HandHistoryTextExporter(File outputDir, FilterSet filter,
                                   TableType tableType) {
        this.exportAll = false;
        this.outputDir = outputDir;
        this.filter = filter;
        this.tableType = tableType;
    }

    public HandHistoryTextExporter(File outputDir) {
        this.exportAll = true;
        this.outputDir = outputDir;
        this.filter = null;
        this.tableType = null;
    }

    @Override
    public void execute() {
        try {
            setState(HandHistoryExporterState.EXPORTING_HAND_HISTORIES);
            setProgress(0);
            exportHandHistories();
            // If cancelled, execute stops after the first phase, so no summaries are written.
            if (cancelled)
                return;

            setState(HandHistoryExporterState.EXPORTING_TOURNAMENT_SUMMARIES);
            setProgress(0);
            exportTournamentSummaries();
        }
        catch (Exception e) {
            Log.error(e);
            throw new ExportException(e);
        }
    }

    private void exportHandHistories() {
        final String query;
        Object[] values;

        // With a filter, hand texts are joined to the hero-hand view for the chosen table type.
        // Only hands that match the filter are exported, ordered by game id.
        if (!exportAll) {
            boolean isTournaments = (this.tableType == TableType.TOURNAMENTS);

            String heroHandsBlock = (isTournaments ? "TournamentHeroHand" : "RingGameHeroHand");
            query = "select HandHistoryText.text from HandHistoryText natural join " + heroHandsBlock + " f where "
                    + (isTournaments ? SharkScopeImporter.describeTournamentFilter(filter) : RingGameFilterUtil.getRingGameText(filter))
                    + " order by HandHistoryText.gameid";
            values = (isTournaments ? SharkScopeImporter.toTournamentArray(filter) : RingGameFilterUtil.getRingGameValues(filter));
        }
        else {
            query = "SELECT text FROM HandHistoryText ORDER BY gameid";
            values = new Object[0];
        }

        try {
            DatabaseServer.getInstance().submitAndWait(() -> {
                // Holds the writer for the current output file. The handler swaps it every
                // ROWS_PER_FILE rows, and the code after the query closes the last one.
                final AtomicReference<BufferedWriter> writerRef = new AtomicReference<>();

                ColumnLabelRowHandler resultSetHandler = new ColumnLabelRowHandler() {
                    @Override
                    protected boolean handleRow(ResultSet resultSet, int row) throws SQLException {
                        // Checked before each row, so once cancel sets the flag, every later row
                        // is skipped and the handler returns false.
                        if (cancelled) {
                            return false;
                        }
                        try {
                            // Rows 0 to 999 go to handhistory_1.txt and row 1000 starts
                            // handhistory_2.txt. The name is computed on every row but used only
                            // when a writer is opened.
                            String fileName = "handhistory_" + (1 + (row / ROWS_PER_FILE)) + ".txt";
                            File outFile = new File(outputDir, fileName);

                            // The first row opens the first file. After that, a new file is opened
                            // only when the row number is a multiple of ROWS_PER_FILE, and the
                            // previous file is closed first.
                            if (writerRef.get() == null) {
                                writerRef.set(Files.newBufferedWriter(outFile.toPath(), Charsets.UTF_8));
                            }
                            else {
                                if (row % ROWS_PER_FILE == 0) {
                                    writerRef.get().close();
                                    writerRef.set(Files.newBufferedWriter(outFile.toPath(), Charsets.UTF_8));
                                }
                            }

                            // Two newlines separate consecutive hand histories within a file.
                            String text = resultSet.getString("text") + "\n\n";
                            writerRef.get().append(text);
                        }
                        catch (IOException e) {
                            throw new ExportException(e);
                        }

                        setProgress(row + 1);
                        fireStateChanged();
                        return true;
                    }
                };

                FutureTask<Void> queryTask = DatabaseServer.getInstance().getQueryRunner().queryHandlerAsync(query, resultSetHandler, values);
                // The task runs directly on the current thread, already inside submitAndWait. get
                // then rethrows any failure raised by the handler as an ExecutionException.
                queryTask.run();
                queryTask.get();

                // Closing the last writer flushes its buffer. With no rows, no writer exists, so
                // no file is created.
                BufferedWriter writer = writerRef.get();
                if (writer != null) {
                    try {
                        writer.close();
                    }
                    catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                }

                return null;
            });
        }
        catch (Exception e) {
            Log.error(e);
            throw new ExportException(e);
        }

    }

    private void exportTournamentSummaries() {
        // Filtered ring-game exports have no summaries, so this phase ends at once. Unfiltered
        // exports always include them.
        if (!exportAll && (this.tableType == TableType.RING_GAMES)) {
            return;
        }

        Object[] values;
        String query;
        if (!exportAll) {
            values = TournamentQueries.filterArguments(this.filter);
            query = "select TournamentSummaryText.tournamentid,"
                    + " text from TournamentSummaryText "
                    + " natural join Tournament f "
                    + " where "
                    + TournamentQueries.filterClause(this.filter)
                    + "  order by TournamentSummaryText.tournamentid";
        }
        else {
            query = "SELECT tournamentid, text FROM TournamentSummaryText ORDER BY tournamentid";
            values = new Object[0];
        }

        try {
            DatabaseServer.getInstance().submitAndWait(() -> {
                ColumnLabelRowHandler resultSetRowHandler = new ColumnLabelRowHandler() {
                    @Override
                    protected boolean handleRow(ResultSet resultSet, int rowNumber) throws SQLException {
                        if (cancelled) {
                            return false;
                        }

                        try {
                            // Each row gets one file named by its tournament id.
                            // Files.newBufferedWriter truncates by default, so a repeated id
                            // replaces the earlier file.
                            String outfileName = "tournamentsummary_" + resultSet.getInt("tournamentid") + ".txt";

                            BufferedWriter writer = Files.newBufferedWriter((new File(outputDir, outfileName)).toPath(), Charsets.UTF_8);
                            writer.append(resultSet.getString("text") + "\n\n");
                            writer.close();
                        }
                        catch (IOException e) {
                            throw new ExportException(e);
                        }

                        setProgress(rowNumber + 1);
                        fireStateChanged();
                        return true;
                    }
                };

                FutureTask<Void> queryTask = DatabaseServer.getInstance().getQueryRunner().queryHandlerAsync(query, resultSetRowHandler, values);
                queryTask.run();
                queryTask.get();

                return null;
            });
        }
        catch (Exception e) {
            Log.error(e);
            throw new ExportException(e);
        }
    }

    @Override
    public void cancel() {
        // Only sets the flag. Rows are then skipped as the handlers reach them; nothing is
        // interrupted.
        this.cancelled = true;
    }
}
