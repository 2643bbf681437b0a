/*
 * Holds a player's recorded take and rake for one hand, which stay fixed. Beside them sit the
 * corrected take, corrected rake and a note, which setters may change afterwards. Editing the
 * corrections never alters the recorded values, so both can always be compared.
 */
package com.ixmemex.evlador.model.hand;

/**
 * One player's result in a ring game hand, with the manual corrections of the take and the rake
 * (in cents) and the note that goes with them.
 */
public class PlayerHandResult {

    private final long gameId;
    private final int playerId;
    private final long takeInCents;
    private final long rakePaid;
    /**
     * Non-final with setters so a correction can be revised on the same object; the originals in
     * takeInCents and rakePaid stay as loaded.
     */
    private long takeInCentsCorrected;
    private long rakePaidCorrected;
    /**
     * Replaced wholesale by setDescription, which accepts null.
     */
    private String description;

    public PlayerHandResult(long gameId, int playerId, long takeInCents, long rakePaid, long takeInCentsCorrected,
                            long rakePaidCorrected, String description) {
        this.gameId = gameId;
        this.playerId = playerId;
        this.takeInCents = takeInCents;
        this.rakePaid = rakePaid;
        this.takeInCentsCorrected = takeInCentsCorrected;
        this.rakePaidCorrected = rakePaidCorrected;
        this.description = description;
    }

    public long getGameId() {
        return gameId;
    }

    public int getPlayerId() {
        return playerId;
    }

    public long getTakeInCents() {
        return takeInCents;
    }

    public long getRakePaid() {
        return rakePaid;
    }

    public long getTakeInCentsCorrected() {
        return takeInCentsCorrected;
    }

    public void setTakeInCentsCorrected(long takeInCentsCorrected) {
        this.takeInCentsCorrected = takeInCentsCorrected;
    }

    public long getRakePaidCorrected() {
        return rakePaidCorrected;
    }

    public void setRakePaidCorrected(long rakePaidCorrected) {
        this.rakePaidCorrected = rakePaidCorrected;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
