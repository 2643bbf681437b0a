/*
 * Turns the first column of each row into one Java value. mapRow reads it through
 * JdbcValueExtractor and returns it unchanged when no type is required or when it already fits.
 * Otherwise it converts numbers and strings itself and leaves any other conversion to the driver.
 */
package com.evlador.db;

import com.evlador.db.support.JdbcValueExtractor;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Maps each row to the value of its first column: the column's own Java type, or the type given to
 * the constructor.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class ObjectRowMapper<T> implements com.evlador.database.RowMapper<T>, com.ixmemex.databaseframework.RowMapper<T> {

    // A shared mapper with no required type, so every value comes back exactly as read.
    public static final ObjectRowMapper INSTANCE = new ObjectRowMapper();

    private final Class<T> requiredType;

    public ObjectRowMapper() {
        this(null);
    }

    public ObjectRowMapper(Class<T> requiredType) {
        this.requiredType = requiredType;
    }

    @Override
    public T mapRow(ResultSet rs, int rowNum) throws SQLException {
        Object value = JdbcValueExtractor.getResultSetValue(rs, 1);
        // A null column stays null whatever type is required.
        if (value == null || requiredType == null || requiredType.isInstance(value)) {
            return (T) value;
        }
        // Numbers convert by the narrowing methods of Number, so a Long of 4294967297 requested as
        // Integer becomes 1.
        if (value instanceof Number) {
            Number number = (Number) value;
            if (requiredType == Integer.class) {
                return (T) Integer.valueOf(number.intValue());
            } else if (requiredType == Long.class) {
                return (T) Long.valueOf(number.longValue());
            } else if (requiredType == Double.class) {
                return (T) Double.valueOf(number.doubleValue());
            } else if (requiredType == Float.class) {
                return (T) Float.valueOf(number.floatValue());
            } else if (requiredType == Short.class) {
                return (T) Short.valueOf(number.shortValue());
            } else if (requiredType == BigDecimal.class) {
                // Going through toString keeps the decimal text, so a Double 0.1 becomes
                // BigDecimal 0.1 rather than its long binary expansion.
                return (T) new BigDecimal(number.toString());
            }
        }
        if (requiredType == String.class) {
            return (T) value.toString();
        }
        // Any other pairing falls through to here, including numbers asked for as types not listed
        // above; it reads column 1 again and lets the driver convert, which throws SQLException
        // when the driver cannot.
        return rs.getObject(1, requiredType);
    }
}
