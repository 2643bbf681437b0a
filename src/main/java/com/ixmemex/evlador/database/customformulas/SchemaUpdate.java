package com.ixmemex.evlador.database.customformulas;

import com.ixmemex.evlador.database.updaters.FactLayoutRederiver;

/**
 * Thin facade over the fact-layout repair.
 */
public final class SchemaUpdate extends DatabaseSupport {

    /**
     * This class is a static facade only and is not meant to be instantiated.
     */
    private SchemaUpdate() {
    }

    /** Runs the fact-layout repair with the current connection and returns its result. */
    public static int runUpdate(final int schemaVersion) {
        // Whatever connection override is set also applies to the repair.
        return FactLayoutRederiver.repairFactLayout(getConnection(), schemaVersion);
    }

}
