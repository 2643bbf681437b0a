/*
 * Captures the result's column labels when the first row arrives, then passes each row with its
 * zero-based index to an overridable hook whose return value decides whether reading continues.
 */
package com.evlador.database;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * Intermediate class implementation of common callback handling need
 */
public class ColumnLabelRowHandler implements RowCallbackHandler {

	private int rowCount;
	private String[] columnLabels;

    @Override
    public final boolean processRow(ResultSet rs) throws SQLException {
		// Labels are read only while the counter is 0, so getColumnLabels returns null until a row
		// has been processed.
		if (rowCount == 0) {
			ResultSetMetaData resultSetMetaData = rs.getMetaData();
			int columnCount = resultSetMetaData.getColumnCount();
			columnLabels = new String[columnCount];
			for (int i = 0; i < columnCount; i++) {
				columnLabels[i] = resultSetMetaData.getColumnLabel(i + 1);
			}
		}
        return handleRow(rs, rowCount++);
    }

    protected boolean handleRow(ResultSet rs, int rowNum) throws SQLException {
        return true;
    }

	public final String[] getColumnLabels() {
		return columnLabels;
	}
}
