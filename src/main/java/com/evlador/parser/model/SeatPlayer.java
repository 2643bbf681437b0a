/*
 * Records a seated player's seat number, stack and sitting-out flag at hand start, plus a position
 * that stays mutable because it can only be assigned once all seats are known.
 */
package com.evlador.parser.model;

/**
 * A player in a seat when the hand starts. Parsers create these; the Hand sets the position.
 */
public class SeatPlayer {

    private final int seatNumber;
    private final Player player;
    private final long stackSize;
    private final boolean sittingOut;
    /**
     * Stays NULL until assigned, which is also the value for players not dealt in.
     */
    private Position position = Position.NULL;

    public SeatPlayer(int seatNumber, Player player, long stackSize, boolean sittingOut) {
        this.seatNumber = seatNumber;
        this.player = player;
        this.stackSize = stackSize;
        this.sittingOut = sittingOut;
    }

    public int getSeatNumber() {
        return seatNumber;
    }

    public Player getPlayer() {
        return player;
    }

    public long getStackSize() {
        return stackSize;
    }

    public boolean isSittingOut() {
        return sittingOut;
    }

    public Position getPosition() {
        return position;
    }

    /**
     * Package-private, so only code in the model package can change the position.
     */
    void setPosition(Position position) {
        this.position = position;
    }
}
