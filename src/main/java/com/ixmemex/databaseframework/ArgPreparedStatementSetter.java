/*
 * Binds a fixed array of arguments to a prepared statement in array order, and exposes the same
 * array for slow-query logging and a readable toString.
 */
package com.ixmemex.databaseframework;

import com.evlador.db.StatementParameterSetter;
import com.google.common.base.MoreObjects;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public class ArgPreparedStatementSetter implements PreparedStatementSetter {
    private final Object[] args;

    /**
     * The array is kept as passed, not copied.
     */
    public ArgPreparedStatementSetter(final @NotNull Object[] args) {
        this.args = args;
    }

    @Override
    public void setValues(final PreparedStatement preparedStatement) throws SQLException {
        for (int i = 0; i < args.length; i++) {
            final Object arg = args[i];
            // JDBC counts parameters from 1, so args[0] fills parameter 1.
            StatementParameterSetter.setParameter(preparedStatement, i + 1, arg);
        }
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("args", Arrays.toString(args)).toString();
    }

    public Object[] getArgs() {
        return args;
    }
}
