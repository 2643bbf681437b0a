package com.evlador.db;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * Row callback that records the column labels on the first row and
 * passes each row with its number to {@link #handleRow(ResultSet, int)}.
 * 
 */
public class ColumnNamesRowHandler implements RowCallbackHandler {
    private int rowNumber;
	private String[] columnNames;

	@Override
	public final boolean processRow(ResultSet rs) throws SQLException {
		// Column labels are read once, on the first row. An empty result leaves columnNames null.
		if (rowNumber == 0) {
		  final ResultSetMetaData metaData = rs.getMetaData();
		  final int count = metaData.getColumnCount();
		  this.columnNames = new String[count];
		  for (int i = 0; i < count; i++) {
			columnNames[i] = metaData.getColumnLabel(i+1);
		  }
		}
	
	  // Row numbers start at 0 and the counter is never reset, so an instance is good for one
	  // query only.
	  return handleRow(rs, rowNumber++);
	}
	
	/**
	 * You must return false to stop the query.
	 * 
	 * @return true to continue
	 */
	protected boolean handleRow(ResultSet rs, int rowNumber) throws SQLException {
      return true;
    }

	public final String[] getColumnNames() {
		return columnNames;
	}
}
