/*
 * Mutable holder for one place, player name and prize, nested in Tournament. It has no validation
 * or toString, and a new instance reads place 0, a null name and prize 0.
 */
package com.ixmemex.evlador.tournament;

public class TournamentEntry {
    private int place;
    String playerName;
    float prize;

    public int getPlace() {
        return place;
    }

    public void setPlace(int place) {
        this.place = place;
    }

    public String getPlayerName() {
        return playerName;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public float getPrize() {
        return prize;
    }

    public void setPrize(float prize) {
        this.prize = prize;
    }
}
