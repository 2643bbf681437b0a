/*
 * Derives two stack figures for one player from a hand's seats: compute finds the player's seat,
 * takes the largest stack among the other seated players not sitting out, and converts both the
 * own and the effective stack to hundredths of a big blind. forPlayer only forwards to compute.
 */
package com.ixmemex.evlador.statistics;

import com.evlador.parser.model.Player;
import com.evlador.parser.model.SeatPlayer;

/**
 * A player's stack at the start of a hand, and the effective stack against the deepest opponent,
 * in hundredths of a big blind.
 */
public class PlayerRankInfo {

    private final int stackInHundredthsBB;
    private final int effectiveStackInHundredthsBB;

    private PlayerRankInfo(int stackInHundredthsBB, int effectiveStackInHundredthsBB) {
        this.stackInHundredthsBB = stackInHundredthsBB;
        this.effectiveStackInHundredthsBB = effectiveStackInHundredthsBB;
    }

    /**
     * Null when the player is not seated or the big blind is not positive. Players sitting out do
     * not count as opponents; with no opponent the effective stack is the player's own.
     */
    public static PlayerRankInfo compute(SeatPlayer[] seatPlayers, Player player, long bigBlind) {
        if (seatPlayers == null || bigBlind <= 0) {
            return null;
        }
        SeatPlayer own = null;
        // -1 means no opponent counted yet, so an opponent with zero chips still registers.
        long deepestOpponent = -1;
        for (SeatPlayer seatPlayer : seatPlayers) {
            if (seatPlayer == null) {
                continue;
            }
            if (seatPlayer.getPlayer().equals(player)) {
                // If the player matches two seats, the last one wins.
                own = seatPlayer;
            } else if (!seatPlayer.isSittingOut()) {
                deepestOpponent = Math.max(deepestOpponent, seatPlayer.getStackSize());
            }
        }
        if (own == null) {
            return null;
        }
        long stack = own.getStackSize();
        // Example: big blind 200, own stack 5000 and opponents of 3000 and 4000 give 2500 and an
        // effective 2000.
        long effective = deepestOpponent < 0 ? stack : Math.min(stack, deepestOpponent);
        return new PlayerRankInfo(toHundredths(stack, bigBlind), toHundredths(effective, bigBlind));
    }

    public static PlayerRankInfo forPlayer(SeatPlayer[] seatPlayers, Player player, long bigBlind) {
        return compute(seatPlayers, player, bigBlind);
    }

    private static int toHundredths(long amount, long bigBlind) {
        // Integer division truncates, so 150 chips at big blind 200 gives 75; values beyond int
        // range are capped at Integer.MAX_VALUE.
        return (int) Math.min(Integer.MAX_VALUE, amount * 100 / bigBlind);
    }

    public Integer getStackInHundredthsBB() {
        return stackInHundredthsBB;
    }

    public Integer getEffectiveStackInHundredthsBB() {
        return effectiveStackInHundredthsBB;
    }

    // The ring game insert reads the same two values under these names.

    public Integer getRank() {
        return stackInHundredthsBB;
    }

    public Integer getPlayerCount() {
        return effectiveStackInHundredthsBB;
    }
}
