/*
 * Counts the rows handed to it and captures the result set's column labels when the first row
 * arrives. Each row is then passed, with its zero-based number, to an overridable hook.
 */
package com.ixmemex.databaseframework;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * Counts the rows it is handed and reads the column labels on the first one; subclasses use each row
 * through {@link #processRow(ResultSet, int)}.
 */
public class RowCountCallbackHandler implements RowCallbackHandler {

    private int rowCount;
    private String[] columnNames;

    @Override
    public final void processRow(ResultSet rs) throws SQLException {
        // Labels are read only once, on the first row. If no rows arrive, getColumnNames stays
        // null.
        if (rowCount == 0) {
            ResultSetMetaData metaData = rs.getMetaData();
            columnNames = new String[metaData.getColumnCount()];
            for (int i = 0; i < columnNames.length; i++) {
                columnNames[i] = metaData.getColumnLabel(i + 1);
            }
        }
        // The post-increment passes 0 for the first row and leaves rowCount equal to the number of
        // rows seen so far.
        processRow(rs, rowCount++);
    }

    protected void processRow(ResultSet rs, int rowNum) throws SQLException {
    }

    public final int getRowCount() {
        return rowCount;
    }

    public final String[] getColumnNames() {
        return columnNames;
    }
}
