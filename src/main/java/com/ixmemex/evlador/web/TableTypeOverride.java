package com.ixmemex.evlador.web;

import com.evlador.parser.model.TableType;

/**
 * A table type set for the web pages, and whether one has been set. Until it is, the type is
 * {@link TableType#RING_GAMES}.
 */
final class TableTypeOverride {

    /**
     * Both fields are volatile, but they are written one after the other, so a reader between the
     * two writes can see active with the previous type.
     */
    private static volatile boolean active;
    private static volatile TableType tableType = TableType.RING_GAMES;

    private TableTypeOverride() {
    }

    static boolean isActive() {
        return active;
    }

    static TableType getTableType() {
        return tableType;
    }

    static void activate(TableType type) {
        // Active is set before the type, so a concurrent reader may briefly see active with the
        // old type.
        active = true;
        tableType = type;
    }

    /** Back to the unset state. */
    static void reset() {
        active = false;
        tableType = TableType.RING_GAMES;
    }
}
