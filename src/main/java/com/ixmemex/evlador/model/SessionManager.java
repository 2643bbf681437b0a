/*
 * Process-wide holder of the current session, reached through getInstance. The current SessionInfo
 * sits in an AtomicReference, so setSession replaces it in one step and readers see either the old
 * or the new session. Before any call to setSession the session has id 0 and starts when the class
 * is loaded.
 */
package com.ixmemex.evlador.model;

import com.evlador.parser.logger.Log;

import java.util.concurrent.atomic.AtomicReference;

import org.joda.time.DateTime;

public class SessionManager {

    private static final SessionManager instance = new SessionManager();
    private final AtomicReference<SessionInfo> currentSession = new AtomicReference<>(new SessionInfo(0, DateTime.now()));

    public static SessionManager getInstance() {
        return instance;
    }

    private SessionManager() {
    }

    /**
     * A null session throws at the log call before anything is stored.
     */
    public void setSession(SessionInfo session) {
        Log.info("Setting new session id " + session.getSessionId());
        currentSession.set(session);
    }

    public DateTime getSessionStartTime() {
        return currentSession.get().getStartTime();
    }

    public int getSessionId() {
        return currentSession.get().getSessionId();
    }

    public SessionInfo getSession() {
        return currentSession.get();
    }

    /**
     * Reads the session once, so id and start time come from the same snapshot. A timestamp equal
     * to or before the start gives -1.
     */
    public int getSessionIdAt(DateTime timestamp) {
        SessionInfo info = getSession();
        if (timestamp.isAfter(info.getStartTime())) {
            return info.getSessionId();
        } else {
            return -1;
        }
    }

}
