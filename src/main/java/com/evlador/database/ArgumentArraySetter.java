/*
 * Binds a fixed argument array to a prepared statement one parameter at a time, and keeps that
 * same array so callers can log it afterwards.
 */
package com.evlador.database;

import com.evlador.db.StatementParameterSetter;

import com.google.common.base.MoreObjects;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public class ArgumentArraySetter implements PreparedStatementSetter {

    private final Object[] args;

    public ArgumentArraySetter(@NotNull Object[] args) {
        this.args = args;
    }

    @Override
    public void setValues(PreparedStatement ps) throws SQLException {
        for (int i = 0; i < args.length; i++) {
            // JDBC parameters are 1-based, so args[0] binds to parameter 1; an empty array binds
            // nothing.
            StatementParameterSetter.setParameter(ps, i + 1, args[i]);
        }
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
          .add("args", Arrays.toString(args))
          .toString();
    }

    public Object[] getArgs() {
        return args;
    }

}
