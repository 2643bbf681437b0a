/*
 * Receives H2 database events: SQL exceptions are logged with their statement unless the code
 * marks a cancelled query, and progress reports become DatabaseNotification objects sent through
 * DatabaseEventDispatcher. The remaining callbacks do nothing.
 */
package com.ixmemex.evlador.database;

import com.evlador.parser.logger.Log;

import java.sql.SQLException;

import org.h2.api.DatabaseEventListener;

public class DatabaseListener implements DatabaseEventListener {

    private String lastFile = null;

    @Override
    public void init(String url) {
    }

    @Override
    public void opened() {
    }

    @Override
    public void exceptionThrown(SQLException e, String sql) {
        if (e.getErrorCode() == 57014) {
            // ignore cancelled query
            return;
        }
        Log.error("DatabaseListener.exceptionThrown");
        Log.error("sql = " + sql);
        Log.error(e);
    }

    @Override
    public void setProgress(int state, String name, int current, int max) {
        if (!name.equals(lastFile)) {
            lastFile = name;
        }
        DatabaseEventDispatcher dispatcher = DatabaseEventDispatcher.getInstance();
        // Checking for listeners first skips building a notification on every progress call when
        // nobody listens.
        if (dispatcher.hasListeners()) {
            DatabaseNotificationType type = DatabaseNotificationType.valueOf(state);
            dispatcher.dispatch(new DatabaseNotification(type, name, current, max));
        }
    }

    @Override
    public void closingDatabase() {
    }
}
