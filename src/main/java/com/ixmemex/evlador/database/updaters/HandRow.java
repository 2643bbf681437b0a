/*
 * Immutable holder of a hand's gameid, network hand number and day key. StoredHandResultRepair
 * matches the number against parsed hands and uses the gameid in its updates.
 */
package com.ixmemex.evlador.database.updaters;

/**
 * A stored hand picked for a repair: its id, its number at the network and its day.
 */
final class HandRow {

    private final int gameId;
    private final long gameNumber;
    private final int dayId;

    HandRow(int gameId, long gameNumber, int dayId) {
        this.gameId = gameId;
        this.gameNumber = gameNumber;
        this.dayId = dayId;
    }

    int getGameId() {
        return gameId;
    }

    long getGameNumber() {
        return gameNumber;
    }

    int getDayId() {
        return dayId;
    }
}
