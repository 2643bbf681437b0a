/*
 * Holds a session's id and start time in final fields that only the constructor sets; toString
 * prints both, labelling the time as sessionStartTime.
 */
package com.ixmemex.evlador.model;

import org.joda.time.DateTime;

public class SessionInfo {
    
    private final int sessionId;
    private final DateTime startTime;

    public SessionInfo(int sessionId, DateTime startTime) {
        this.sessionId = sessionId;
        this.startTime = startTime;
    }

    public int getSessionId() {
        return sessionId;
    }

    public DateTime getStartTime() {
        return startTime;
    }

    @Override
    public String toString() {
        return "SessionInfo{" +
                "sessionId=" + sessionId +
                ", sessionStartTime=" + startTime +
                '}';
    }
}
