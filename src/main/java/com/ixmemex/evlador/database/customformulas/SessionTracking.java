/*
 * Tracks the current playing session for the rest of the program: it holds one monitor and one
 * broadcast view as shared static state and starts the session rows through SessionFactory. The
 * first registered view creates both the broadcast view and the monitor, and starts the monitor;
 * later views only join the broadcast. Pause, resume, the inactivity period and the pending-save
 * check go to the monitor and do nothing while no view has been registered. The methods that touch
 * the monitor lock on the class, so registration and monitor calls never interleave.
 */
package com.ixmemex.evlador.database.customformulas;

import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.database.SessionFactory;
import com.ixmemex.evlador.model.SessionInfo;
import com.ixmemex.evlador.session.BroadcastSessionView;
import com.ixmemex.evlador.session.SessionMonitor;
import com.ixmemex.evlador.session.SessionView;

import java.sql.Timestamp;

import org.joda.time.DateTime;
import org.joda.time.Hours;

/**
 * The current playing session: one {@link SessionMonitor} over one {@link BroadcastSessionView}
 * that every session view is added to, and the Session rows the sessions are stored in.
 */
public final class SessionTracking extends DatabaseSupport {

    /**
     * Set together with monitor by the first startTracking call and never reset afterwards; read
     * and written only under the class lock.
     */
    private static BroadcastSessionView views;
    private static SessionMonitor monitor;

    private SessionTracking() {
    }

    /**
     * Adds the view to the session views. The first view starts the monitor, which then renders
     * through all of them.
     */
    public static synchronized void startTracking(SessionView view) {
        // The monitor is the marker for the first registration, so a second caller that gets the
        // lock after the first finds it set and only adds its view.
        if (monitor == null) {
            views = new BroadcastSessionView(view);
            monitor = new SessionMonitor(views);
            monitor.start();
        } else {
            views.addView(view);
        }
    }

    public static void register(SessionView view) {
        // Same path as startTracking, including the class lock.
        startTracking(view);
    }

    /** Starts a new session at the given time; it becomes the current session. */
    public static SessionInfo startSession(DateTime startTime) {
        // Not synchronized and independent of the monitor: it works even before any view is
        // registered.
        return SessionFactory.createSessionAt(startTime);
    }

    /** Starts a new session now, as after the inactivity reset. */
    public static SessionInfo currentSession() {
        // Despite the name this creates a fresh session through SessionFactory rather than
        // returning an existing one, so each call starts another session.
        return SessionFactory.createSession();
    }

    public static synchronized boolean hasPendingSave() {
        // False before the first view registers, since no monitor exists yet.
        return monitor != null && monitor.isTiming();
    }

    public static synchronized void pause() {
        if (monitor != null) {
            monitor.tryPause();
        }
    }

    public static synchronized void resume() {
        if (monitor != null) {
            monitor.resume();
        }
    }

    /** Applies a new inactivity period to the running session and shows it in the session views. */
    public static synchronized void updateInactivityPeriod(int minutes) {
        if (monitor != null) {
            monitor.updateInactivityPeriod(minutes);
        }
    }

    /**
     * Hours since the first session stored in this database began; 0 before any session. Runs on
     * the database thread and waits for it.
     */
    public static int readCacheCounter() {
        final Timestamp first = DatabaseServer.getInstance().runAndWait(
                () -> getConnection().queryForObject("SELECT MIN(starttime) FROM Session", Timestamp.class));
        if (first == null) {
            return 0;
        }
        // MIN over an empty Session table gives SQL NULL, which is caught above.
        // Hours.hoursBetween counts whole hours and drops the rest, so a first start 25 hours and
        // 40 minutes ago gives 25.
        return Hours.hoursBetween(new DateTime(first.getTime()), DateTime.now()).getHours();
    }
}
