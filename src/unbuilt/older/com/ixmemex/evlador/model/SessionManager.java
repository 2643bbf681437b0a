package com.ixmemex.evlador.model;

import com.evlador.parser.logger.Log;

import java.util.concurrent.atomic.AtomicReference;

import org.joda.time.DateTime;

/**
 * Holds the current session in one shared instance; session id 0 starting at class load until one
 * is set.
 */
public class SessionManager {

    private static final SessionManager INSTANCE = new SessionManager();

    /**
     * The id and start time are swapped as one object so readers never see one from an old session
     * and the other from a new one.
     */
    private final AtomicReference<SessionInfo> session = new AtomicReference<SessionInfo>(new SessionInfo(0, DateTime.now()));

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    private SessionManager() {
    }

    public void setSession(SessionInfo sessionInfo) {
        Log.info("Setting new session id " + sessionInfo.getSessionId());
        session.set(sessionInfo);
    }

    public DateTime getSessionStartTime() {
        return session.get().getStartTime();
    }

    public int getSessionId() {
        return session.get().getSessionId();
    }

    public SessionInfo getSession() {
        return session.get();
    }

    public int getSessionIdAt(DateTime dateTime) {
        // read start time and session id from the same snapshot of the current session
        final SessionInfo currentSession = getSession();
        // anything after the start of the current session belongs to it
        if (dateTime.isAfter(currentSession.getStartTime())) {
            return currentSession.getSessionId();
        }
        // otherwise the session id is unknown, so tag it with -1
        return -1;
    }

}
