/*
 * Writes stored hand history texts into numbered text files of up to 1000 hands each, then writes
 * one summary file per tournament, all into the output directory. execute runs the two phases in
 * order. Each phase is a blocking query on the database server whose row handler writes the row's
 * text plus a blank line and updates progress. Without a filter every hand and summary is
 * exported. With a filter, ExportQueries applies it along with the table type, and summaries are
 * skipped for ring games. cancel sets a flag that the handlers check before each row.
 */
package com.ixmemex.evlador.export;

import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.database.ExportQueries;
import com.ixmemex.evlador.filter.FilterSet;
import com.google.common.base.Charsets;
import com.evlador.db.ColumnNamesRowHandler;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.TableType;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicReference;

public class HandHistoryFileExporter extends Exporter {

  /**
   * Row numbers 0 to 999 go to handhistory_1.txt, 1000 to 1999 go to handhistory_2.txt, and so on.
   */
  static private final int HANDS_PER_FILE = 1000;
  private final boolean unfiltered;
  private final File outputDir;
  private final FilterSet filter;
  private final TableType tableType;
  /**
   * Volatile so that a cancel call made on another thread is seen by the row handlers on their
   * next row.
   */
  private volatile boolean cancelled = false;

  public HandHistoryFileExporter(File outputDir, FilterSet filter, TableType tableType) {
    this.unfiltered = false;
    this.outputDir = outputDir;
    this.filter = filter;
    this.tableType = tableType;
  }

  public HandHistoryFileExporter(File outputDir) {
    this.unfiltered = true;
    this.outputDir = outputDir;
    this.filter = null;
    // tableType stays null here; the unfiltered flag makes exportTournamentSummaries skip its
    // table-type check.
    this.tableType = null;
  }

  @Override
  public void execute() {
    try {
      setState(HandHistoryExporterState.EXPORTING_HAND_HISTORIES);
      setProgress(0);
      exportHandHistories();
      // A cancelled export stops after the hand histories and writes no tournament summaries.
      if (cancelled) {
        return;
      }
      // Progress restarts at 0 for the summary phase, so listeners see a separate count for each
      // phase.
      setState(HandHistoryExporterState.EXPORTING_TOURNAMENT_SUMMARIES);
      setProgress(0);
      exportTournamentSummaries();
    } catch (Exception ex) {
      Log.error(ex);
      throw new ExportException(ex);
    }
  }

  private void exportHandHistories() {
    ExportQueries.SqlQuery queryParts = ExportQueries.handHistoriesQuery(unfiltered, tableType, filter);
    String sql = queryParts.getSql();
    Object[] params = queryParts.getParams();
    try {
      DatabaseServer.getInstance().runAndWait(() -> {
        // Holds the current file's writer across handleRow calls, because the anonymous handler
        // cannot reassign a local variable.
        final AtomicReference<BufferedWriter> writerRef = new AtomicReference<>();
        ColumnNamesRowHandler handler = new ColumnNamesRowHandler() {
          @Override
          protected boolean handleRow(ResultSet row, int rowNumber) throws SQLException {
            // Returning false stops fetching rows; the open writer is still closed after query
            // returns.
            if (cancelled) {
              return false;
            }
            try {
              String filename = HAND_HISTORY_PREFIX + (1 + (rowNumber / HANDS_PER_FILE)) + ".txt";
              File handHistoryFile = new File(outputDir, filename);
              // The first row opens handhistory_1.txt. After that, a new file is started only on a
              // multiple of 1000, and the previous writer is closed first.
              if (writerRef.get() == null) {
                BufferedWriter writer = Files.newBufferedWriter(handHistoryFile.toPath(), Charsets.UTF_8);
                writerRef.set(writer);
              } else if (rowNumber % HANDS_PER_FILE == 0) {
                writerRef.get().close();
                BufferedWriter writer = Files.newBufferedWriter(handHistoryFile.toPath(), Charsets.UTF_8);
                writerRef.set(writer);
              }
              // Each hand is followed by a blank line that separates it from the next hand in the
              // file.
              String text = row.getString("text") + "\n\n";
              writerRef.get().append(text);
            } catch (IOException ex) {
              throw new ExportException(ex);
            }
            setProgress(rowNumber + 1);
            fireStateChanged();
            return true;
          }
        };
        DatabaseServer.getInstance().getJdbcTemplate().query(sql, handler, params);
        // Closes the last open file; when there were no rows, no file was ever created.
        BufferedWriter handHistoryWriter = writerRef.get();
        if (handHistoryWriter != null) {
          try {
            handHistoryWriter.close();
          } catch (IOException ex) {
            throw new RuntimeException(ex);
          }
        }
        return null;
      });
    } catch (Exception ex) {
      Log.error("Hand history exporter error", ex);
      throw new ExportException(ex);
    }
  }

  private void exportTournamentSummaries() {
    // Filtered ring-game exports write no tournament summaries.
    if (!unfiltered && tableType == TableType.RING_GAMES) {
      return;
    }

    ExportQueries.SqlQuery queryParts = ExportQueries.tournamentSummariesQuery(unfiltered, filter);
    String sql = queryParts.getSql();
    Object[] params = queryParts.getParams();

    try {
      DatabaseServer.getInstance().runAndWait(() -> {
        ColumnNamesRowHandler handler = new ColumnNamesRowHandler() {
          @Override
          protected boolean handleRow(ResultSet row, int rowNumber) throws SQLException {
            if (cancelled) {
              return false;
            }
            try {
              // One file per tournament id; an existing file of the same name in the directory is
              // truncated and overwritten.
              String filename = TOURNAMENT_SUMMARY_PREFIX + row.getInt("tournamentid") + ".txt";
              File tournamentSummaryFile = new File(outputDir, filename);
              BufferedWriter writer = Files.newBufferedWriter(tournamentSummaryFile.toPath(), Charsets.UTF_8);
              String summary = row.getString("text") + "\n\n";
              writer.append(summary);
              writer.close();
            } catch (IOException ex) {
              throw new ExportException(ex);
            }
            setProgress(rowNumber + 1);
            fireStateChanged();
            return true;
          }
        };
        DatabaseServer.getInstance().getJdbcTemplate().query(sql, handler, params);
        return null;
      });
    } catch (Exception ex) {
      Log.error("Tournament summary exporter error", ex);
      throw new ExportException(ex);
    }
  }

  @Override
  public void cancel() {
    cancelled = true;
  }
}
