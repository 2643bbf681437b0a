/*
 * Creates poker sessions and drives a session monitor, all through static state. createSession
 * stamps the current time and inserts a Session row through the database server's queue. It waits
 * for the generated key, then registers the resulting SessionInfo with the SessionManager
 * singleton. start must be called before finishSession, because the monitor field is assigned only
 * in start.
 */
package com.ixmemex.evlador.database;

import com.ixmemex.evlador.session.SessionMonitor;
import com.ixmemex.evlador.session.SessionOverviewPanel;
import com.ixmemex.evlador.model.SessionInfo;
import com.ixmemex.evlador.model.SessionManager;
import com.ixmemex.evlador.services.Services;
import com.evlador.database.DatabaseTemplate;

import java.sql.PreparedStatement;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.concurrent.ExecutionException;

import org.joda.time.DateTime;

public class SessionFactory {

    private static SessionMonitor monitor;

    public static void start(SessionOverviewPanel sessionOverviewPanel) {
        monitor = new SessionMonitor(sessionOverviewPanel);
        monitor.start();
    }

    public static SessionInfo createSession() {
        DateTime startTime = DateTime.now();
        return createSessionAt(startTime);
    }

    public static SessionInfo createSessionAt(DateTime startTime) {
        try {
            if (startTime == null) {
                // A null start time is reported as an ExecutionException, which sneakyThrow passes
                // on without declaring it. Failures from the insert or from the manager propagate
                // the same way.
                throw new ExecutionException(new Exception("Session start time cannot be null"));
            }
            int rowid = insertSessionRow(startTime);
            SessionInfo session = new SessionInfo(rowid, startTime);
            SessionManager.getInstance().setSession(session);

            return session;
        }
        catch(Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    public static void finishSession(int minute) {
        monitor.updateInactivityPeriod(minute);
    }

    private static int insertSessionRow(final DateTime startTime) {
        final DatabaseServer databaseServer = Services.getInstance().getDatabase();
        // submitAndWait blocks the caller until the insert task has finished. The returned int is
        // the key generated for the new row.
        return databaseServer.submitAndWait(() -> {
            final DatabaseTemplate query = databaseServer.getQueryRunner();
            String sql = "INSERT INTO Session (StartTime) VALUES (?)";
            return query.insertAndGetKey(sql, con -> {
                PreparedStatement stat = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
                stat.setTimestamp(1, new Timestamp(startTime.getMillis()));
                return stat;
            });
        });
    }

    // Rethrows any throwable unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

}
