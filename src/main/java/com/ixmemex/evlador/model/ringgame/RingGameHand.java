/*
 * Mutable bean describing one ring-game hand for one player: identifiers, the network, blind size,
 * a description, raw and corrected money figures, and whether the hand reached showdown. It has a
 * no-argument constructor plus a getter and setter per field, so each field holds its Java default
 * (0, false or null) until a setter runs. toString prints every field under the RingGameHandVO
 * label.
 */
package com.ixmemex.evlador.model.ringgame;

import com.evlador.parser.model.Player;
import com.evlador.parser.model.PokerNetwork;

public class RingGameHand {
    private long gameId;
    private PokerNetwork pokerNetwork;
    private Player player;
    private long gameNumber;
    private long bigBlind;
    private String description;
    private long takeInCents;
    /**
     * The corrected take and rake are stored apart from the raw values, and no method here derives
     * one from the other, so each pair must be set separately.
     */
    private long takeInCentsCorrected;
    private long rakePaid;
    private long rakePaidCorrected;
    private boolean showdown;

    /**
     * Leaves every field at its default; callers fill the fields through the setters, and nothing
     * checks that any were set.
     */
    public RingGameHand() {
    }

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
        return showdown;
    }

    public void setShowdown(boolean showdown) {
        this.showdown = showdown;
    }

    @Override
    public String toString() {
        // Description is wrapped in single quotes; the player and network are printed through
        // their own toString, and any unset object field prints as null.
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
                ", isShowdown=" + showdown +
                '}';
    }
}
