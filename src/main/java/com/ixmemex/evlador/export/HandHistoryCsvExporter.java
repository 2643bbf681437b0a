/*
 * Exports the hero's hands of one table type to a single comma-separated file, either all of them
 * or only those matching a FilterSet. execute opens the writer, builds a FutureTask through
 * queryHandsToCsv, submits it to the database server at high priority and blocks on it until every
 * row has been written. The row handler writes the header on the first row and then one record per
 * row, hiding packed internal columns and turning card columns into readable text. cancel reaches
 * the same task through the exportTask field, so it has an effect only once execute has set that
 * field.
 */
package com.ixmemex.evlador.export;

import com.ixmemex.evlador.cardencoding.LongCardCodec;
import com.ixmemex.evlador.database.RingGameFilterUtil;
import com.ixmemex.evlador.database.SharkScopeImporter;
import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.csvreader.CsvWriter;
import com.evlador.database.ColumnLabelRowHandler;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.Card;
import com.evlador.parser.model.Cards;
import com.evlador.parser.model.TableType;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.StringJoiner;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.stream.Collectors;

import lombok.SneakyThrows;
import org.apache.commons.lang3.StringUtils;

public class HandHistoryCsvExporter extends Exporter {

    /**
     * True only through the constructor that takes a FilterSet; it decides whether queryHandsToCsv
     * adds a where clause built from filter.
     */
    private final boolean filtered;
    private final File outputFile;
    private final TableType tableType;
    private final FilterSet filter;
    /**
     * Set by execute before the task is submitted and read by cancel; it stays null until an
     * export has started.
     */
    private FutureTask<Void> exportTask = null;

    public HandHistoryCsvExporter(File outputFile, TableType tableType, FilterSet filter) {
        this.filtered = true;
        this.outputFile = outputFile;
        this.tableType = tableType;
        this.filter = filter;
    }

    public HandHistoryCsvExporter(File outputFile, TableType tableType) {
        this.filtered = false;
        this.outputFile = outputFile;
        this.tableType = tableType;
        this.filter = null;
    }

    @Override
    public void execute() {

        CsvWriter handHistoryWriter = null;

        try {
            setState(HandHistoryExporterState.EXPORTING_HAND_HISTORIES);
            setProgress(0);

            // The file is opened before the query is built, so an unwritable path fails here and
            // is reported as an ExportException before anything is submitted to the database
            // server.
            handHistoryWriter = new CsvWriter(new FileWriter(outputFile), ',');
            exportTask = queryHandsToCsv(handHistoryWriter);

            // The task goes to the database server and this thread then waits on it. If cancel has
            // cancelled the task, get throws CancellationException, which the catch below logs and
            // rethrows as ExportException.
            DatabaseServer.getInstance().submit(Executors.callable(exportTask), DatabaseTaskPriority.HIGH);

            exportTask.get();
            handHistoryWriter.close();
        }
        catch (Exception e) {
            Log.error(e);
            throw new ExportException(e);
        }
        finally {
            if (handHistoryWriter != null) {
                handHistoryWriter.close();
            }
        }
    }

    private FutureTask<Void> queryHandsToCsv(final CsvWriter writer) {
        final String query;
        final Object[] values;

        boolean isTournaments = (this.tableType == TableType.TOURNAMENTS);

        final ColumnLabelRowHandler rowHandler = new ColumnLabelRowHandler() {
            @Override
            protected boolean handleRow(ResultSet resultSet, int row) {
                try {
                    // The header is written only for the first row, so a query with no rows leaves
                    // the file empty, without even a header line.
                    if (row == 0) {
                        writeHeader();
                    }

                    writeRow(resultSet);
                }
                catch (IOException e) {
                    throw new ExportException(e);
                }

                // Progress is the count of rows written so far, for example 1 after the first row.
                setProgress(row + 1);
                fireStateChanged();
                return true;
            }

            private void writeHeader() throws IOException {
                for (String columnLabel : getColumnLabels()) {
                    // Header and rows use the same isInternalColumn test, so every record has as
                    // many fields as the header.
                    boolean showThisColumn = !isInternalColumn(columnLabel);
                    if (showThisColumn) {
                        writer.write(columnLabel);
                    }
                }
                writer.endRecord();
            }

            @SneakyThrows
            private void writeRow(ResultSet resultSet) {
                for (String columnLabel : getColumnLabels()) {
                    boolean showThisColumn = !isInternalColumn(columnLabel);
                    if (!showThisColumn) {
                        continue;
                    }

                    if (columnLabel.equals("DOWNCARDS") || columnLabel.equals("BOARD")) {
                        // Read with getLong, so DOWNCARDS values beyond int range are preserved.
                        long cardsValue = resultSet.getLong(columnLabel);
                        Cards cards = cardsFromValue(columnLabel, cardsValue);
                        writer.write(formatCards(cards));
                    }
                    else {
                        // Booleans are written as 1 or 0. Anything else goes through
                        // String.valueOf, so a SQL null is written as the text null.
                        Object object = resultSet.getObject(columnLabel);
                        if (object instanceof Boolean) {
                            boolean booleanValue = (Boolean) object;
                            writer.write(booleanValue ? "1" : "0");
                        }
                        else {
                            writer.write(String.valueOf(object));
                        }
                    }
                }
                writer.endRecord();
            }
        };

        // Selects the hero-hand view for tournaments or for ring games. Both queries below read it
        // under the alias f.
        String heroHandsBlock = (isTournaments ? "TournamentHeroHand" : "RingGameHeroHand");
        if (filtered) {
            // The bit-field columns follow select *, so each row carries the packed columns, later
            // hidden, plus one decoded column per HandPlayerFact. The where text and its bind
            // values come from the same filter and the same table type.
            query = "select *, " + bitFieldColumns() + " from " + heroHandsBlock + " f "
                    + "where " + (isTournaments ? SharkScopeImporter.describeTournamentFilter(filter)
                                                : RingGameFilterUtil.getRingGameText(filter)) + " order by gameid";
            values = (isTournaments ? SharkScopeImporter.toTournamentArray(filter)
                                    : RingGameFilterUtil.getRingGameValues(filter));
        }
        else {
            query = "select *, " + bitFieldColumns() + " from " + heroHandsBlock + " f order by gameid";
            values = new Object[0];
        }

        return DatabaseServer.getInstance().getQueryRunner().queryHandlerAsync(query, rowHandler, values);
    }

    private String formatCards(Cards cards) {
        StringJoiner joiner = new StringJoiner(" ");
        for (Card card: cards.getCards()) {
            if (card != null) {
                // Each card is its rank text followed by its suit text, and cards are separated by
                // single spaces. Null slots are skipped, so a hand with unknown cards yields fewer
                // tokens.
                joiner.add("" + card.rank().getText() + card.suit().getText());
            }
        }
        return joiner.toString();
    }

    /**
     * DOWNCARDS is decoded from the full long and then normalised. Any other column, which here
     * means BOARD, is narrowed to int and decoded as five cards.
     */
    private Cards cardsFromValue(String columnLabel, long cardsValue) {
        if (columnLabel.equals("DOWNCARDS")) {
            return LongCardCodec.decodeCards(cardsValue).normalise();
        }
        else {
            return LongCardCodec.decodeFiveCards((int) cardsValue);
        }
    }

    /**
     * Produces one expression per HandPlayerFact in the form bitfield-expression as column-name,
     * joined by a comma and a space; two facts give e1 as c1, e2 as c2.
     */
    private String bitFieldColumns() {
        return Arrays.stream(HandPlayerFact.values())
                     .map(fact -> fact.toBitFieldDatabaseColumn() + " as " + fact.getDatabaseColumn())
                     .collect(Collectors.joining(", "));
    }

    /**
     * The match ignores case, so columns named FactsPacked1 or SHARKSCOPEFORMATFLAGSPACKED are
     * both left out of the export.
     */
    private boolean isInternalColumn(String columnLabel) {
        return StringUtils.equalsIgnoreCase(columnLabel, "sharkscopeformatflagspacked") || StringUtils.startsWithIgnoreCase(columnLabel, "factspacked");
    }

    @Override
    public void cancel() {
        // Does nothing before execute has created the task. Otherwise the task is cancelled with
        // interruption allowed.
        if (exportTask != null) {
            exportTask.cancel(true);
        }
    }
}
