/*
 * Reads a column with getObject and copies BLOB and CLOB contents into a byte array or a String.
 * Every other value, null included, is returned exactly as the driver gave it.
 */
package com.evlador.db.support;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads a column as its natural Java object, with large objects read into memory so they outlive
 * the result set.
 */
public final class JdbcValueExtractor {

    private JdbcValueExtractor() {
    }

    public static Object getResultSetValue(ResultSet rs, int index) throws SQLException {
        Object value = rs.getObject(index);
        if (value instanceof Blob) {
            Blob blob = (Blob) value;
            // LOB positions start at 1, so position 1 with the full length reads the whole object.
            value = blob.getBytes(1, (int) blob.length());
        } else if (value instanceof Clob) {
            Clob clob = (Clob) value;
            value = clob.getSubString(1, (int) clob.length());
        }
        return value;
    }
}
