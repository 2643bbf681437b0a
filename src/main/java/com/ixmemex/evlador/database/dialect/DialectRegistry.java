package com.ixmemex.evlador.database.dialect;

import java.util.List;

/// Gives access to the supported SQL dialects.
/// Derby is the only one.
public final class DialectRegistry {

    private DialectRegistry() { // not instantiable
    }

    public static SqlDialect getDefault() {
        // Every dialect lookup goes through here, so all of them return the same Derby instance.
        return DerbyDialect.INSTANCE;
    }

    /**
     * The syntax of the default dialect.
     */
    public static SqlSyntax getSyntax() {
        return getDefault().getSyntax();
    }

    /**
     * Every supported dialect.
     */
    public static List<SqlDialect> getAll() {
        // An immutable list of the single dialect.
        return List.of(getDefault());
    }
}
