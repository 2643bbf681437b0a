/*
 * Writes hand rows from the tournament or ring-game hero-hand table as CSV, either to a file
 * through execute or to any Writer through writeTo. createTaskFor builds the select, optionally
 * restricted by the filter's where clause and parameters and always ordered by gameid. It pairs
 * the select with a row callback. The first row triggers a three-line header and the column
 * header. Every row then writes its plain columns, its decoded card columns and one 1/0/null flag
 * per supported fact, unpacked from the packed columns. execute runs that task on the database
 * server at high priority and blocks until it ends; cancel interrupts it.
 */
package com.ixmemex.evlador.export;

import com.ixmemex.evlador.cardencoding.LongCardCodec;
import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.database.ringgame.RingGameFilters;
import com.ixmemex.evlador.database.tournament.TournamentResults;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.ixmemex.evlador.statistics.MajorVersionGate;
import com.csvreader.CsvWriter;
import com.evlador.db.ColumnNamesRowHandler;
import com.evlador.db.JdbcTemplate;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.Card;
import com.evlador.parser.model.Cards;
import com.evlador.parser.model.TableType;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.StringJoiner;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.stream.Collectors;

import lombok.SneakyThrows;
import org.apache.commons.lang3.StringUtils;

public class HandFactsCsvExporter extends Exporter {

  /**
   * True only for the filter constructor; it decides whether createTaskFor adds a where clause and
   * bound parameters.
   */
  private final boolean filtered;
  private final File outputFile;
  private final TableType tableType;
  private final FilterSet filter;
  /**
   * Set by execute so cancel can reach the running query; it stays null before execute and for
   * writeTo, and cancel then does nothing.
   */
  private FutureTask<Void> task = null;
  /**
   * Packed flag columns are named with this prefix plus 1 to 5; they are left out of the plain
   * columns and decoded per fact by writePackedFlags.
   */
  private static final String PACKED_PREFIX = "factspacked";
  private static final int PACKED_COLUMN_COUNT = 5;

  public HandFactsCsvExporter(File outputFile, TableType tableType, FilterSet filter) {
    this.filtered = true;
    this.outputFile = outputFile;
    this.tableType = tableType;
    this.filter = filter;
  }

  public HandFactsCsvExporter(File outputFile, TableType tableType) {
    this.filtered = false;
    this.outputFile = outputFile;
    this.tableType = tableType;
    this.filter = null;
  }

  @Override
  public void execute() {
    CsvWriter csvWriter = null;
    try {
      setState(HandHistoryExporterState.EXPORTING_HAND_HISTORIES);
      setProgress(0);
      // The file is opened before the task is built, so a failure to open it is logged and wrapped
      // in ExportException in the same way as a query failure.
      csvWriter = new CsvWriter(new FileWriter(outputFile), ',');
      task = createTask(csvWriter);
      // Executors.callable adapts the FutureTask for submission, while the same task object stays
      // in the field so that get and cancel act on it.
      DatabaseServer.getInstance().submitCallableWithPriority(Executors.callable(task), DatabaseTaskPriority.HIGH);
      // Blocks until every row is written; a failure inside the row callback, or a cancellation,
      // surfaces here as an exception and is rethrown as ExportException.
      task.get();
      csvWriter.close();
    } catch (Exception ex) {
      Log.error(ex);
      throw new ExportException(ex);
    } finally {
      if (csvWriter != null) {
        csvWriter.close();
      }
    }
  }

  /**
   * Runs the export synchronously on the calling thread against the given template, then flushes
   * the caller's writer without closing it.
   */
  @SneakyThrows
  public void writeTo(Writer output, JdbcTemplate jdbcTemplate) {
    CsvWriter csvWriter = new CsvWriter(output, ',');
    FutureTask<Void> writeTask = createTaskFor(csvWriter, jdbcTemplate);
    // run executes the query on this thread; get then rethrows any failure from the callback, and
    // SneakyThrows lets the checked exception escape unchanged.
    writeTask.run();
    writeTask.get();
    csvWriter.flush();
  }

  private FutureTask<Void> createTask(final CsvWriter csvWriter) {
    return createTaskFor(csvWriter, DatabaseServer.getInstance().getJdbcTemplate());
  }

  private FutureTask<Void> createTaskFor(final CsvWriter csvWriter, JdbcTemplate jdbcTemplate) {
    // Any table type other than TOURNAMENTS reads the ring-game table.
    final boolean isTournament = (tableType == TableType.TOURNAMENTS);
    final String factTableName = isTournament ? "TournamentHeroHand" : "RingGameHeroHand";
    // Facts are filtered once here, so the column header and every row's flag columns use the same
    // list in the same order.
    final List<HandPlayerFact> facts = MajorVersionGate.filterSupported(Arrays.asList(HandPlayerFact.values()));
    final String selectHandFactsSQL;
    final Object[] params;
    if (filtered) {
      // The clause and the params must come from the matching pair of helpers for the table type,
      // because the parameters bind to that clause's placeholders.
      final String whereClause = isTournament ? TournamentResults.tournamentClause(filter) : RingGameFilters.ringGameClause(filter);
      selectHandFactsSQL = "select f.* from " + factTableName + " f where " + whereClause + " order by gameid";
      params = isTournament ? TournamentResults.tournamentArray(filter) : RingGameFilters.ringGameArray(filter);
    } else {
      selectHandFactsSQL = "select f.* from " + factTableName + " f order by gameid";
      params = new Object[0];
    }

    // The returned FutureTask only queries when it is run, either directly by writeTo or by the
    // database server in execute.
    return jdbcTemplate.queryCallbackAsync(
        selectHandFactsSQL,
        new ColumnNamesRowHandler() {
          @Override
          protected boolean handleRow(ResultSet row, int rowNumber) {
            try {
              // Headers are written on the first row only, so an empty result leaves the output
              // without any header lines.
              if (rowNumber == 0) {
                writeHeader(isTournament, filter);
                writeColumnHeaders();
              }
              writeRow(row);
            } catch (IOException ex) {
              // IOExceptions are wrapped unchecked to leave handleRow; the task then fails, and
              // its get rethrows the failure.
              throw new ExportException(ex);
            }
            // Progress counts rows written so far: after row 0 it is 1.
            setProgress(rowNumber + 1);
            fireStateChanged();
            return true; // get more rows
          }

          // Writes three one-field lines: the table type in upper case, the word Filter followed
          // by the filter description, and the export time as yyyy-MM-dd HH:mm.
          private void writeHeader(boolean isTournament, FilterSet filter) throws IOException {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String timestamp = dateFormat.format(System.currentTimeMillis());
            csvWriter.write(tableType.toString().toUpperCase(Locale.ROOT));
            csvWriter.endRecord();
            String filterDescription = (filter == null) ? "" : filter.describe(Locale.ROOT);
            // An unfiltered export and a filter with a blank description both print as Filter:
            // None.
            if (StringUtils.isBlank(filterDescription)) {
              filterDescription = "None";
            }
            filterDescription = "Filter: " + filterDescription;
            csvWriter.write(filterDescription);
            csvWriter.endRecord();
            csvWriter.write(timestamp);
            csvWriter.endRecord();
          }

          // The result-set column names come first, minus the excluded packed columns, followed by
          // one upper-cased column per fact; writeRow must emit values in exactly this order.
          private void writeColumnHeaders() throws IOException {
            for (String columnName : getColumnNames()) {
              if (isExcludedColumn(columnName)) {
                continue;
              }
              csvWriter.write(columnName);
            }
            for (HandPlayerFact fact : facts) {
              csvWriter.write(fact.getDatabaseColumn().toUpperCase(Locale.ENGLISH));
            }
            csvWriter.endRecord();
          }

          @SneakyThrows
          private void writeRow(ResultSet row) {
            for (String columnName : getColumnNames()) {
              if (isExcludedColumn(columnName)) {
                continue;
              }
              // Card columns hold bitmasks and are written as space-separated rank and suit text
              // instead of the raw number.
              if (columnName.equals("DOWNCARDS") || columnName.equals("BOARD")) {
                // Read with getLong, so DOWNCARDS values beyond int range are
                // preserved by this read.
                long bitmask = row.getLong(columnName);
                Cards cards = toCards(columnName, bitmask);
                csvWriter.write(formatCards(cards));
                continue;
              }
              Object o = row.getObject(columnName);
              // Booleans become 1 or 0 to match the fact flags; SQL NULL values are written as the
              // text null by String.valueOf.
              if (o instanceof Boolean) {
                Boolean b = (Boolean) o;
                csvWriter.write(b ? "1" : "0");
              } else {
                csvWriter.write(String.valueOf(o));
              }
            }
            // The flags follow the plain columns so that they line up with the fact headers
            // written after them.
            writePackedFlags(row);
            csvWriter.endRecord();
          }

          @SneakyThrows
          private void writePackedFlags(final ResultSet row) {
            // Reads all five packed columns once per row; present records SQL NULL, because
            // getLong returns 0 for NULL and only wasNull tells the two apart.
            long[] packed = new long[PACKED_COLUMN_COUNT];
            boolean[] present = new boolean[PACKED_COLUMN_COUNT];
            for (int i = 0; i < packed.length; i++) {
              packed[i] = row.getLong(PACKED_PREFIX + (i + 1));
              present[i] = !row.wasNull();
            }
            for (HandPlayerFact fact : facts) {
              // Each fact names the packed column that holds its bit.
              int idx = columnIndex(fact);
              String flag;
              // A NULL packed column gives null for every fact stored in it, rather than 0.
              if (!present[idx]) {
                flag = "null";
              } else {
                // Example: a packed value of 6 with field mask 4 gives 1, and with mask 1 gives 0.
                flag = (packed[idx] & fact.getFieldMask()) != 0 ? "1" : "0";
              }
              csvWriter.write(flag);
            }
          }
        },
        params);
  }

  /**
   * Strips the prefix and subtracts one to get an array index: factspacked3 leaves 3, which gives
   * index 2. A name with no numeric suffix throws NumberFormatException.
   */
  private static int columnIndex(HandPlayerFact fact) {
    return Integer.parseInt(fact.getPackedColumnName().substring(PACKED_PREFIX.length())) - 1;
  }

  private String formatCards(Cards cards) {
    StringJoiner stringJoiner = new StringJoiner(" ");
    for (Card card : cards.getCards()) {
      // Null card slots are skipped, so fewer cards than slots may be printed.
      if (card != null) {
        // Each card is its rank text followed by its suit text.
        stringJoiner.add("" + card.rank().getText() + card.suit().getText());
      }
    }
    return stringJoiner.toString();
  }

  private Cards toCards(String columnName, long bitmask) {
    if (columnName.equals("DOWNCARDS")) {
      // Hole cards are decoded from the full 64-bit value and then normalised.
      return LongCardCodec.decodeCards(bitmask).normalise();
    } else {
      // The board value is narrowed to its low 32 bits for the five-card decoder.
      return LongCardCodec.decodeFiveCards((int) bitmask);
    }
  }

  /**
   * Keeps, in enum order, the facts that MajorVersionGate.isSupported accepts for the given
   * combination of schema column flags.
   */
  static List<HandPlayerFact> factsFor(boolean hasIndicatorColumns, boolean hasPackedColumns, boolean hasSharkScopePackedColumn) {
    return Arrays.stream(HandPlayerFact.values())
        .filter(fact -> MajorVersionGate.isSupported(fact, hasIndicatorColumns, hasPackedColumns, hasSharkScopePackedColumn))
        .collect(Collectors.toList());
  }

  /**
   * Matching ignores case, so these columns never appear as plain output columns, whatever case
   * the database reports their names in.
   */
  private boolean isExcludedColumn(String columnName) {
    return StringUtils.equalsIgnoreCase(columnName, "sharkscopeformatflagspacked") || StringUtils.startsWithIgnoreCase(columnName, PACKED_PREFIX);
  }

  @Override
  public void cancel() {
    // cancel(true) also interrupts the thread running the task if it has already started.
    if (this.task != null) {
      this.task.cancel(true);
    }
  }
}
