/*
 * Reports that a table, given by name and id, has opened or closed.
 */
package com.ixmemex.evlador.event;

public class NetworkTableStatusEvent {

    private final TABLE_STATUS status;
    private final String tableName;
    private final long tableId;

    public static enum TABLE_STATUS {
        OPEN, CLOSED;
    }

    /**
     * tableId arrives boxed and is unboxed into a long field, so passing null throws
     * NullPointerException.
     */
    public NetworkTableStatusEvent(TABLE_STATUS status, String tableName, Long tableId) {
        this.status = status;
        this.tableName = tableName;
        this.tableId = tableId;
    }

    public TABLE_STATUS getStatus() {
        return status;
    }

    public String getTableName() {
        return tableName;
    }

    public long getTableId() {
        return tableId;
    }
}
