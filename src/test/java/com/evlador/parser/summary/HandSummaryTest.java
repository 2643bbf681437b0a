/*
 * Builds six-handed no-limit hold'em hands action by action and checks what HandSummary derives
 * from them: positions from the button seat, preflop raising history, per-street action patterns,
 * each player's take and rake share, and all-in equity. The actions list collects PlayerAction
 * entries in order through act. hand() then wraps those actions with fixed seats, stacks, rake and
 * results, so a test must add all its actions before calling hand(). JUnit creates a new instance
 * for each test, so the list starts empty every time.
 */
package com.evlador.parser.summary;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evlador.parser.model.Cards;
import com.evlador.parser.model.GameType;
import com.evlador.parser.model.Hand;
import com.evlador.parser.model.Player;
import com.evlador.parser.model.PlayerAction;
import com.evlador.parser.model.PlayerActionType;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.Position;
import com.evlador.parser.model.Result;
import com.evlador.parser.model.SeatPlayer;
import com.evlador.parser.model.Street;
import com.evlador.parser.model.TableDeclaration;
import com.evlador.parser.model.TableSize;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static com.evlador.parser.model.PlayerActionType.*;

class HandSummaryTest {

    // six seats; the button is seat 1
    private final Player btn = player("btn"), sb = player("sb"), bb = player("bb"), utg = player("utg"), mp = player("mp"), co = player("co");
    private final List<PlayerAction> actions = new ArrayList<>();

    @Test
    void threeBetPotToShowdown() {
        act(sb, POSTS_SMALL_BLIND, 5, Street.PREFLOP);
        act(bb, POSTS_BIG_BLIND, 10, Street.PREFLOP);
        act(utg, RAISES_TO, 30, Street.PREFLOP);
        act(mp, FOLDS, 0, Street.PREFLOP);
        act(co, RAISES_TO, 90, Street.PREFLOP);
        act(btn, CALLS, 90, Street.PREFLOP);
        act(sb, FOLDS, 0, Street.PREFLOP);
        act(bb, FOLDS, 0, Street.PREFLOP);
        act(utg, FOLDS, 0, Street.PREFLOP);
        act(co, BETS, 120, Street.FLOP);
        act(btn, CALLS, 120, Street.FLOP);
        act(co, CHECKS, 0, Street.TURN);
        act(btn, CHECKS, 0, Street.TURN);
        act(co, CHECKS, 0, Street.RIVER);
        act(btn, CHECKS, 0, Street.RIVER);
        act(co, SHOWS, 0, Street.POSTPLAY);
        act(btn, SHOWS, 0, Street.POSTPLAY);
        Hand hand = hand(20, new Result(btn, 445, "won"));

        HandSummary summary = new HandSummary(hand);

        assertEquals(Position.BUTTON, summary.findPlayerPosition(btn));
        assertEquals(Position.SMALL_BLIND, summary.findPlayerPosition(sb));
        assertEquals(Position.BIG_BLIND, summary.findPlayerPosition(bb));
        // Counting from the button in seat 1, seats 2 and 3 hold the blinds, and seats 4 to 6 are
        // named back from the cut-off.
        assertEquals(Position.CUT_OFF_MINUS_2, summary.findPlayerPosition(utg));
        assertEquals(Position.CUT_OFF_MINUS_1, summary.findPlayerPosition(mp));
        assertEquals(Position.CUT_OFF, summary.findPlayerPosition(co));
        assertEquals(co, summary.findLastPreFlopRaiser());
        // utg's raise to 30 is the second bet over the big blind, and co's raise to 90 is the
        // third, which makes a three-bet pot.
        assertTrue(summary.preflopPotContainsThreeBet());
        assertTrue(HandSummary.madeFinalStreetRaise(co, summary.getPreflopActions()));
        assertTrue(HandSummary.madeFirstStreetBet(co, summary.getFlopActions()));
        assertTrue(HandSummary.allCheckedToPlayer(btn, summary.getTurnActions()));
        assertTrue(hand.wentToShowdown());

        long takes = 0, rake = 0;
        for (HandPlayerSummary playerSummary : summary.getPlayerSummaries()) {
            takes += playerSummary.getTake();
            rake += playerSummary.getRakePaid();
            assertNull(playerSummary.getAllInStreet());
        }
        // The pot is 5 + 10 + 30 + 90 + 90 preflop plus 120 + 120 on the flop, 465 in all. btn
        // wins 445 after the 20 rake, so the takes sum to minus the rake.
        assertEquals(-20, takes);
        assertEquals(20, rake);
        // btn won 445 less the 90 and 120 put in, giving 235. co lost 90 + 120 = 210, and utg lost
        // the 30 raise.
        assertEquals(235, summary.getTakeForPlayer(btn));
        assertEquals(-210, summary.getPlayerSummary(co).getTake());
        assertEquals(-30, summary.getPlayerSummary(utg).getTake());
        assertEquals(0, summary.getPlayerSummary(mp).getRakePaid());
        // co put 210 of the 465 in and pays 9 of the 20 rake, while mp, who put nothing in, pays
        // none.
        assertEquals(9, summary.getPlayerSummary(co).getRakePaid());
    }

    @Test
    void handEndingPreflopReturnsTheUncalledRaise() {
        act(sb, POSTS_SMALL_BLIND, 5, Street.PREFLOP);
        act(bb, POSTS_BIG_BLIND, 10, Street.PREFLOP);
        act(utg, RAISES_TO, 30, Street.PREFLOP);
        for (Player folder : new Player[]{mp, co, btn, sb, bb}) {
            act(folder, FOLDS, 0, Street.PREFLOP);
        }
        // A BETS of -20 returns the 20 of utg's raise that nobody called, so the pot ends at 5 +
        // 10 + 30 - 20 = 25.
        act(utg, BETS, -20, Street.PREFLOP);
        Hand hand = hand(0, new Result(utg, 25, "won"));

        HandSummary summary = new HandSummary(hand);

        // utg won 25 after a net 10 put in (30 raised less 20 returned): 25 - 10 = 15.
        assertEquals(15, summary.getTakeForPlayer(utg));
        assertEquals(-5, summary.getTakeForPlayer(sb));
        // TakeCalculator, built for one player, gives the same take the summary reports, here bb's
        // lost 10 blind.
        assertEquals(-10, new TakeCalculator(hand, bb).getTakeForPlayer());
        assertEquals(utg, summary.findLastPreFlopRaiser());
        assertFalse(summary.preflopPotContainsThreeBet());
        assertFalse(hand.wentToShowdown());
        assertTrue(summary.getFlopActions().isEmpty());
    }

    @Test
    void allInPreflopGetsItsEquityAndValueDifference() {
        act(sb, POSTS_SMALL_BLIND, 5, Street.PREFLOP);
        act(bb, POSTS_BIG_BLIND, 10, Street.PREFLOP);
        for (Player folder : new Player[]{utg, mp, co}) {
            act(folder, FOLDS, 0, Street.PREFLOP);
        }
        // A true fifth argument marks the action as all-in, which gives the player an all-in
        // street.
        actions.add(new PlayerAction(btn, RAISES_TO, 1000, Street.PREFLOP, true, false, null));
        act(sb, FOLDS, 0, Street.PREFLOP);
        actions.add(new PlayerAction(bb, CALLS, 990, Street.PREFLOP, true, false, null));
        // btn's 1000, bb's 10 blind plus the 990 call, and sb's 5 make the 2005 pot. The Kd on the
        // turn gives bb the winning set.
        Hand hand = hand(0, new Result(bb, 2005, "won"));
        hand.setCards(btn, new Cards("Ah", "Ad"));
        hand.setCards(bb, new Cards("Kc", "Ks"));
        hand.setBoard(new Cards("2c", "7d", "9h").getCards(), new Cards("Kd").getCards()[0], new Cards("3s").getCards()[0]);

        HandPlayerSummary aces = new HandSummary(hand).getPlayerSummary(btn);

        assertEquals(Street.PREFLOP, aces.getAllInStreet());
        // Aces against kings all in before the flop hold about 82 percent, within a 0.03
        // tolerance.
        assertEquals(0.82, aces.getEquityPercentage(), 0.03);
        // The value difference equals btn's equity share of the 2005 pot, rounded.
        assertEquals(Math.round(aces.getEquityPercentage() * 2005), aces.getEquityValueDiffInCents());
        // With the second constructor argument true, the equity reads 0.
        assertEquals(0, new HandSummary(hand, true).getPlayerSummary(btn).getEquityPercentage());
    }

    private Hand hand(long rake, Result... results) {
        Hand hand = new Hand();
        hand.setPokerNetwork(PokerNetwork.POKER_STARS);
        hand.setTableDeclaration(new TableDeclaration(GameType.NO_LIMIT_TEXAS_HOLDEM, TableSize.SIX_PLAYERS, 5, 10, 0, 0, 0));
        hand.setHero(btn);
        Player[] seats = {btn, sb, bb, utg, mp, co};
        SeatPlayer[] seatPlayers = new SeatPlayer[seats.length];
        for (int i = 0; i < seats.length; i++) {
            // Player i sits in seat i + 1 with a 10000 stack, so btn is seat 1, matching
            // setButtonSeatNumber(1).
            seatPlayers[i] = new SeatPlayer(i + 1, seats[i], 10000, false);
        }
        hand.setSeatPlayers(seatPlayers);
        hand.setButtonSeatNumber(1);
        hand.setActions(actions);
        hand.setRake(rake);
        hand.setResultDeclarations(List.of(results));
        return hand;
    }

    private void act(Player player, PlayerActionType type, long amount, Street street) {
        // Every action added here is marked not all-in, so a test that needs an all-in builds its
        // PlayerAction itself.
        actions.add(new PlayerAction(player, type, amount, street, false, false, null));
    }

    private static Player player(String name) {
        return new Player(PokerNetwork.POKER_STARS, name);
    }
}
