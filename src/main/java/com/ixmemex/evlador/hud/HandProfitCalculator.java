/*
 * Turns one player's result in a parsed hand into two figures, a whole number of big blinds and a
 * ratio against the blinds and antes posted. Both add the player's stack from the seat list to the
 * take from TakeCalculator, then divide by a table-declaration value, returning 0 when that
 * divisor is zero.
 */
package com.ixmemex.evlador.hud;

import com.evlador.parser.model.Hand;
import com.evlador.parser.model.Player;
import com.evlador.parser.model.SeatPlayer;
import com.evlador.parser.model.TableDeclaration;
import com.evlador.parser.summary.TakeCalculator;

public class HandProfitCalculator {

    public static long profitInBigBlinds(Hand hand, Player player) {
        final long stackSize = getStackForPlayer(hand, player);
        final long take = getTake(hand, player);
        final long profitInChips = stackSize + take;
        final long bigBlind = hand.getTableDeclaration().getBigBlind();
        // Long division truncates toward zero: stack 1000 plus take -150 gives 850 chips, which at
        // a big blind of 100 returns 8.
        return bigBlind == 0 ? 0 : profitInChips / bigBlind;
    }

    public static double profitRatio(Player player, Hand hand) {
        final long stackSize = getStackForPlayer(hand, player);
        final long take = getTake(hand, player);
        final long profitInChips = stackSize + take;
        final TableDeclaration td = hand.getTableDeclaration();
        final long numberOfPlayers = hand.getSeatPlayer().length;
        // Antes are charged once per seat: big blind 100, small blind 50 and ante 10 at 6 seats
        // give 210.
        final long totalBlinds = td.getBigBlind() + td.getSmallBlind() + (td.getAnte() * numberOfPlayers);
        return totalBlinds == 0
                ? 0.0
                : (double) profitInChips / totalBlinds;
    }


    private static long getTake(Hand hand, Player player) {
        final TakeCalculator takeCalculator = new TakeCalculator(hand, player);
        return takeCalculator.getTakeForPlayer();
    }

    private static long getStackForPlayer(Hand hand, Player player) {
        for (SeatPlayer seatPlayer : hand.getSeatPlayer()) {
            Player p = seatPlayer.getPlayer();
            if (p.equals(player)) {
                return seatPlayer.getStackSize();
            }
        }
        // A player who is not found in the seat list counts as a zero stack.
        return 0;
    }

}
