/*
 * Maps integer database state codes to named constants. valueOf(int) scans the constants in order
 * and returns null for an unknown code, unlike the built-in valueOf(String).
 */
package com.ixmemex.evlador.model;

public enum DatabaseNotificationType {
    STATE_OPENING_DATABASE(-1),
    STATE_SCAN_FILE(0),
    STATE_CREATE_INDEX(1),
    STATE_RECOVER(2),
    STATE_BACKUP_FILE(3),
    STATE_RECONNECTED(4),
    STATE_STATEMENT_START(5),
    STATE_STATEMENT_END(6),
    STATE_STATEMENT_PROGRESS(7),
    ;

    private final int id;

    DatabaseNotificationType(int id) {
        this.id = id;
    }

    static DatabaseNotificationType valueOf(int id) {
        for (DatabaseNotificationType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        return null;
    }
}
