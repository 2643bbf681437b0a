/*
 * Carries one player's figures for a single ring-game hand as plain mutable fields: identifiers,
 * network, big blind, a description, take and rake in raw and corrected form, and a showdown flag.
 * There is no constructor logic or validation. Unset numbers read as 0, the flag as false and
 * references as null, and toString prints every field.
 */
package com.ixmemex.evlador.database;

import com.evlador.parser.model.Player;
import com.evlador.parser.model.PokerNetwork;

public class RingGameHandVO {

    /**
     * gameId and gameNumber are separate long values, and nothing here links them.
     */
    private long gameId;
    private PokerNetwork pokerNetwork;
    private Player player;
    private long gameNumber;
    private long bigBlind;
    private String description;
    /**
     * Take and rake each have a raw and a corrected field, and the class never derives one from
     * the other, so callers must set both.
     */
    private long takeInCents;
    private long takeInCentsCorrected;
    private long rakePaid;
    private long rakePaidCorrected;
    /**
     * The setter is setShowdown and the getter isShowdown, matching JavaBean naming for a boolean.
     */
    private boolean isShowdown;

    public long getGameId() {
        return gameId;
    }

    public void setGameId(long gameId) {
        this.gameId = gameId;
    }

    public PokerNetwork getPokerNetwork() {
        return pokerNetwork;
    }

    public void setPokerNetwork(PokerNetwork pokerNetwork) {
        this.pokerNetwork = pokerNetwork;
    }

    public Player getPlayer() {
        return player;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public long getGameNumber() {
        return gameNumber;
    }

    public void setGameNumber(long gameNumber) {
        this.gameNumber = gameNumber;
    }

    public long getBigBlind() {
        return bigBlind;
    }

    public void setBigBlind(long bigBlind) {
        this.bigBlind = bigBlind;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getTakeInCents() {
        return takeInCents;
    }

    public void setTakeInCents(long takeInCents) {
        this.takeInCents = takeInCents;
    }

    public long getTakeInCentsCorrected() {
        return takeInCentsCorrected;
    }

    public void setTakeInCentsCorrected(long takeInCentsCorrected) {
        this.takeInCentsCorrected = takeInCentsCorrected;
    }

    public long getRakePaid() {
        return rakePaid;
    }

    public void setRakePaid(long rakePaid) {
        this.rakePaid = rakePaid;
    }

    public long getRakePaidCorrected() {
        return rakePaidCorrected;
    }

    public void setRakePaidCorrected(long rakePaidCorrected) {
        this.rakePaidCorrected = rakePaidCorrected;
    }

    public boolean isShowdown() {
        return isShowdown;
    }

    public void setShowdown(boolean showdown) {
        isShowdown = showdown;
    }

    @Override
    public String toString() {
        // Wraps description in single quotes so an empty description shows as ''. Player and
        // network print through their own toString.
        return "RingGameHandVO{" +
                "gameId=" + gameId +
                ", pokerNetwork=" + pokerNetwork +
                ", player=" + player +
                ", gameNumber=" + gameNumber +
                ", bigBlind=" + bigBlind +
                ", description='" + description + '\'' +
                ", takeInCents=" + takeInCents +
                ", takeInCentsCorrected=" + takeInCentsCorrected +
                ", rakePaid=" + rakePaid +
                ", rakePaidCorrected=" + rakePaidCorrected +
                ", isShowdown=" + isShowdown +
                '}';
    }

}
