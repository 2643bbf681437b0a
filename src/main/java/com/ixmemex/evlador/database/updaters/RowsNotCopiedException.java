package com.ixmemex.evlador.database.updaters;

import java.util.Map;

/**
 * Thrown by {@link TableCopier} when some of the rows could not be copied to the new database.
 */
public final class RowsNotCopiedException extends Exception {

    private final long rowsNotCopied;
    private final long totalRows;

    /**
     * @param missingRowsByTable how many rows did not make it over, for every copied table
     * @param totalRows the number of all rows of all copied tables
     */
    RowsNotCopiedException(Map<String, Long> missingRowsByTable, long totalRows) {
        // The message lists the missing count per table.
        super("rows not copied, by table: " + missingRowsByTable + ", of " + totalRows + " in all");
        // The total missing across all tables: 3 and 2 missing give 5.
        rowsNotCopied = missingRowsByTable.values().stream().mapToLong(Long::longValue).sum();
        this.totalRows = totalRows;
    }

    /**
     * @return sum of rows not copied to the new database
     */
    public long getRowsNotCopied() {
        return rowsNotCopied;
    }

    /**
     * @return sum of all rows of all tables
     */
    public long getTotalRows() {
        return totalRows;
    }
}
