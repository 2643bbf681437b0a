/*
 * Holds one unit of queued formula work (seated player, hand summary, position and hand) behind
 * plain getters and setters. Its natural ordering lets the processor's priority queues hand out
 * tasks by position first and by hand number second.
 */
package com.ixmemex.evlador.customformulas;

import com.evlador.parser.model.Hand;
import com.evlador.parser.model.SeatPlayer;
import com.evlador.parser.summary.HandSummary;
import org.jetbrains.annotations.NotNull;

public class FormulaTask implements Comparable {
    private SeatPlayer seatPlayer;
    private HandSummary handSummary;
    private int position;
    private Hand hand;

    /**
     *
     * @param seatPlayer the player.
     * @param handSummary the hand summary object.
     * @param position the player's position; must not be negative.
     * @param hand the hand; must not be null.
     */
    public FormulaTask(SeatPlayer seatPlayer, HandSummary handSummary, int position, Hand hand) {
        this.seatPlayer = seatPlayer;
        this.handSummary = handSummary;
        this.position = position;
        this.hand = hand;
        // These asserts only run when assertions are enabled with -ea. Otherwise a negative
        // position or null hand is accepted, and the hand is dereferenced later in
        // compareByHandOrder.
        assert position >= 0;
        assert hand != null;
    }

    public SeatPlayer getSeatPlayer() {
        return seatPlayer;
    }

    public void setSeatPlayer(SeatPlayer seatPlayer) {
        this.seatPlayer = seatPlayer;
    }

    public HandSummary getHandSummary() {
        return handSummary;
    }

    public void setHandSummary(HandSummary handSummary) {
        this.handSummary = handSummary;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public Hand getHand() {
        return hand;
    }

    public void setHand(Hand hand) {
        this.hand = hand;
    }

    /**
     * Equal positions compare by hand number through the sign of the difference; for example, hand
     * numbers 10 and 7 give z = 3 and return 1. Different positions order by position alone, so
     * positions 2 and 3 return -1 whatever the hands.
     */
    public int compareByHandOrder(@NotNull FormulaTask rhs) {
        /**
         * Same position: order by hand number; otherwise order by position.
         */
        if (this.position == rhs.position) {
            long z = this.hand.getHandNumber() - rhs.getHand().getHandNumber();
            if (z == 0) {
                return 0;
            }
            if (z < 0) {
                return -1;
            }
            else {
                return 1;
            }
        }
        else if (this.position - rhs.position > 0) {
            return 1;
        }
        return -1;
    }

    @Override
    public int compareTo(@NotNull Object rhs) {
        return compareByHandOrder((FormulaTask) rhs);
    }
}
