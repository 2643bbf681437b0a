/*
 * Binds a single statement parameter by testing the value's runtime type in a fixed order:
 * strings, plain dates and calendars get their own setters, and everything else goes to setObject.
 */
package com.evlador.db;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;

/**
 * Binds one value to a statement parameter, choosing the JDBC setter from the value's type.
 */
public final class StatementParameterSetter {

    private StatementParameterSetter() {
    }

    /**
     * @param index the 1-based parameter index
     * @param value the value; null binds SQL NULL of the parameter's declared type
     */
    public static void setParameter(PreparedStatement ps, int index, Object value) throws SQLException {
        if (value == null) {
            int sqlType;
            try {
                // Drivers that cannot describe parameters throw here, and the catch then falls
                // back to Types.NULL so the bind still succeeds.
                sqlType = ps.getParameterMetaData().getParameterType(index);
            } catch (SQLException e) {
                sqlType = Types.NULL;
            }
            ps.setNull(index, sqlType);
        } else if (value instanceof CharSequence || value instanceof Character) {
            ps.setString(index, value.toString());
        } else if (value instanceof java.util.Date && !(value instanceof java.sql.Date || value instanceof java.sql.Time || value instanceof Timestamp)) {
            ps.setTimestamp(index, new Timestamp(((java.util.Date) value).getTime()));
        } else if (value instanceof Calendar) {
            // The Calendar supplies both the instant and the time zone the driver uses to build
            // the timestamp.
            ps.setTimestamp(index, new Timestamp(((Calendar) value).getTimeInMillis()), (Calendar) value);
        } else {
            ps.setObject(index, value);
        }
    }
}
