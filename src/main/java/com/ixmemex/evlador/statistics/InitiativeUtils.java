package com.ixmemex.evlador.statistics;

import com.evlador.parser.model.Player;
import com.evlador.parser.model.PlayerAction;
import com.evlador.parser.model.PlayerActionType;
import com.evlador.parser.summary.HandPlayerSummary;
import com.evlador.parser.summary.HandSummary;

import java.util.List;

/**
 * Post-flop initiative predicates over a HandPlayerSummary, built around the last pre-flop raiser
 * and the streets before the one in question.
 */
public final class InitiativeUtils {

    /** A post-flop street the initiative can be taken on. */
    public enum Street { FLOP, TURN, RIVER }

    private InitiativeUtils() { }

    /**
     * The street whose actions are judged; FLOP through RIVER map to the three post-flop lists.
     */
    private static List<PlayerAction> streetActions(HandSummary hand, Street street) {
        return switch (street) {
            case FLOP -> hand.getFlopActions();
            case TURN -> hand.getTurnActions();
            case RIVER -> hand.getRiverActions();
        };
    }

    /**
     * The street before the given one, so FLOP looks back at pre-flop. An initiator must have
     * closed this street without a bet or raise.
     */
    private static List<PlayerAction> priorStreetActions(HandSummary hand, Street street) {
        return switch (street) {
            case FLOP -> hand.getPreflopActions();
            case TURN -> hand.getFlopActions();
            case RIVER -> hand.getTurnActions();
        };
    }

    /** A bet or raise. */
    private static boolean isBetOrRaise(PlayerAction a) {
        return a.getActionType() == PlayerActionType.BETS || a.getActionType() == PlayerActionType.RAISES_TO;
    }

    /** True when no action in the list is a bet or raise. */
    private static boolean hasNoBetOrRaise(List<PlayerAction> actions) {
        for (PlayerAction a : actions) {
            if (isBetOrRaise(a)) return false;
        }
        return true;
    }

    /**
     * True only when the last non-show action on the street is by the player; an empty or
     * shows-only list gives false.
     */
    private static boolean lastActionIsBy(Player player, List<PlayerAction> actions) {
        for (int i = actions.size() - 1; i >= 0; i--) {
            PlayerAction a = actions.get(i);
            // show lines come after the last betting action and would otherwise mask who acted last
            if (a.getActionType() == PlayerActionType.SHOWS) continue;
            return a.getPlayer().equals(player);
        }
        return false;
    }

    /**
     * Keeps the player's own actions in order, minus shows, so index 0 is the first real action on
     * the street.
     */
    private static List<PlayerAction> actionsByPlayer(Player player, List<PlayerAction> actions) {
        return actions.stream()
                .filter(a -> a.getPlayer().equals(player) && a.getActionType() != PlayerActionType.SHOWS)
                .toList();
    }

    /** The player's first action on a street, or null if a voluntary money-in action came before it. */
    private static PlayerActionType playerFirstActionType(Player player, List<PlayerAction> streetActions) {
        // Order matters: hero's own action is tested before the money-in test, so hero's own bet
        // is returned rather than read as a void.
        for (PlayerAction a : streetActions) {
            if (a.getPlayer().equals(player) && a.getActionType() != PlayerActionType.SHOWS) return a.getActionType();
            if (PlayerActionType.VOLUNTARY_MONEY_IN_TYPES.contains(a.getActionType())) return null;
        }
        return null;
    }

    /** Hero's first flop action after the pre-flop raiser checked the flop, or null if hero acted
     *  first, the raiser didn't check, or someone put money in before hero acted. */
    static PlayerActionType flopActionAfterRaiserCheck(HandPlayerSummary s) {
        HandSummary hand = s.getHandSummary();
        Player raiser = hand.findLastPreFlopRaiser();
        Player hero = s.getPlayer();
        if (raiser == null || raiser.equals(hero)) return null;
        // Two phases: before the raiser's check, any hero action or money-in voids the spot; after
        // it, hero's first action is the answer.
        boolean raiserChecked = false;
        for (PlayerAction a : hand.getFlopActions()) {
            if (a.getActionType() == PlayerActionType.SHOWS) continue;
            if (!raiserChecked) {
                if (a.getPlayer().equals(raiser)) {
                    if (a.getActionType() != PlayerActionType.CHECKS) return null; // not a check: void
                    raiserChecked = true;
                } else if (a.getPlayer().equals(hero) || PlayerActionType.VOLUNTARY_MONEY_IN_TYPES.contains(a.getActionType())) {
                    return null; // hero acted or money went in before the raiser's check: void
                }
            } else {
                if (a.getPlayer().equals(hero)) return a.getActionType();
                if (PlayerActionType.VOLUNTARY_MONEY_IN_TYPES.contains(a.getActionType())) return null; // step-in: void
            }
        }
        return null;
    }

    /** First flop action is a CHECK. */
    static boolean checkedFirstOnFlop(HandPlayerSummary s) {
        // Empty when hero never acted on the flop, which gives false.
        List<PlayerAction> mine = actionsByPlayer(s.getPlayer(), s.getHandSummary().getFlopActions());
        return !mine.isEmpty() && mine.get(0).getActionType() == PlayerActionType.CHECKS;
    }

    /** Hero's second flop action, or null if there wasn't one. */
    static PlayerActionType secondFlopActionType(HandPlayerSummary s) {
        List<PlayerAction> mine = actionsByPlayer(s.getPlayer(), s.getHandSummary().getFlopActions());
        return mine.size() < 2 ? null : mine.get(1).getActionType();
    }

    /** Hero's first turn action, only when the flop had no bet or raise; null when a voluntary
     *  money-in action came before it (handled inside playerFirstActionType). */
    static PlayerActionType turnActionAfterFlopCheck(HandPlayerSummary s) {
        HandSummary hand = s.getHandSummary();
        // One bet or raise anywhere on the flop voids the turn read, even if it came after hero's
        // last flop action.
        if (!hasNoBetOrRaise(hand.getFlopActions())) return null; // flop wasn't checked through
        return playerFirstActionType(s.getPlayer(), hand.getTurnActions());
    }

    /** The street's initiator, or null. The initiator is the last pre-flop raiser, provided the
     *  previous street had no bet or raise, the raiser acted last on it, and the raiser acted on
     *  this street. */
    private static Player streetInitiator(HandSummary hand, Street street) {
        Player raiser = hand.findLastPreFlopRaiser();
        List<PlayerAction> priorStreet = priorStreetActions(hand, street);
        // The raiser must have acted last on a street without a bet or raise; pre-flop the
        // raiser's own raise fails the no-raise test, so FLOP gives null.
        if (raiser == null || !hasNoBetOrRaise(priorStreet) || !lastActionIsBy(raiser, priorStreet)) return null;
        // The raiser must also have a non-show action on this street, or there is no initiator.
        return actionsByPlayer(raiser, streetActions(hand, street)).isEmpty() ? null : raiser;
    }

    /** Hero's first action on the street, provided hero isn't the initiator and acts before both
     *  the initiator and any voluntary money-in action; else null. */
    static PlayerActionType actionAgainstInitiator(HandPlayerSummary s, Street street) {
        HandSummary hand = s.getHandSummary();
        Player hero = s.getPlayer();
        Player initiator = streetInitiator(hand, street);
        // A null initiator also covers hero being the raiser without meeting the conditions,
        // because the equality test never runs.
        if (initiator == null || initiator.equals(hero)) return null;
        for (PlayerAction a : streetActions(hand, street)) {
            // Checked before hero's action, so any initiator action ahead of hero voids the spot,
            // whatever its type.
            if (a.getPlayer().equals(initiator)) return null; // initiator acted before hero
            if (a.getPlayer().equals(hero) && a.getActionType() != PlayerActionType.SHOWS) return a.getActionType();
            // another voluntary money-in reaches hero first
            if (PlayerActionType.VOLUNTARY_MONEY_IN_TYPES.contains(a.getActionType())) return null;
        }
        return null;
    }

    /** Hero's first action on the street as its initiator, provided someone put money in before it;
     *  else null. */
    static PlayerActionType initiatorFollowUpAction(HandPlayerSummary s, Street street) {
        HandSummary hand = s.getHandSummary();
        Player hero = s.getPlayer();
        // Written as hero.equals(...) so a null initiator gives false rather than throwing.
        if (!hero.equals(streetInitiator(hand, street))) return null;
        boolean continued = false;
        for (PlayerAction a : streetActions(hand, street)) {
            if (a.getPlayer().equals(hero) && a.getActionType() != PlayerActionType.SHOWS) {
                // Hero's first action counts only after money went in first; if hero acted first,
                // the result is null.
                return continued ? a.getActionType() : null;
            }
            // money went in before hero's action
            if (PlayerActionType.VOLUNTARY_MONEY_IN_TYPES.contains(a.getActionType())) continued = true;
        }
        return null;
    }

    /** Hero's first action on the turn or river after the pre-flop raiser checked there, or null.
     *  Needs hero to have called the raiser's flop bet (and turn bet for the river); FLOP always
     *  yields null. */
    static PlayerActionType raiserCheckedActionType(HandPlayerSummary s, Street street) {
        HandSummary hand = s.getHandSummary();
        Player hero = s.getPlayer();
        Player raiser = hand.findLastPreFlopRaiser();
        // FLOP is rejected early, because only the turn and river have an earlier flop bet to
        // call.
        if (raiser == null || raiser.equals(hero) || street == Street.FLOP) return null;
        if (!raiserBetCalled(hero, raiser, hand.getFlopActions())) return null;
        if (street == Street.RIVER && !raiserBetCalled(hero, raiser, hand.getTurnActions())) return null;
        boolean raiserChecked = false;
        for (PlayerAction a : streetActions(hand, street)) {
            if (a.getActionType() == PlayerActionType.SHOWS) continue;
            if (a.getPlayer().equals(raiser)) {
                if (a.getActionType() != PlayerActionType.CHECKS) return null;
                raiserChecked = true;
                continue;
            }
            // Hero acting before the raiser's check gives null; the raiser's check must come
            // first.
            if (a.getPlayer().equals(hero)) return raiserChecked ? a.getActionType() : null;
            if (PlayerActionType.VOLUNTARY_MONEY_IN_TYPES.contains(a.getActionType())) return null; // chance missed
        }
        return null;
    }

    /** True when the raiser made the first voluntary money-in action as a bet before hero acted, and
     *  hero's next action was a call with no raise in between. */
    private static boolean raiserBetCalled(Player hero, Player raiser, List<PlayerAction> prevStreet) {
        // Phase one waits for the raiser's bet and fails if hero acts or anyone else puts money in
        // first; phase two needs hero's next action to be a call with no raise between.
        boolean raised = false;
        for (PlayerAction a : prevStreet) {
            if (a.getActionType() == PlayerActionType.SHOWS) continue;
            if (!raised) {
                if (a.getPlayer().equals(hero)) return false;
                if (PlayerActionType.VOLUNTARY_MONEY_IN_TYPES.contains(a.getActionType())) {
                    // Only a BETS by the raiser qualifies; a raise by the raiser, or any money-in
                    // by another player, returns false.
                    if (a.getPlayer().equals(raiser) && a.getActionType() == PlayerActionType.BETS) raised = true;
                    else return false;
                }
            } else {
                if (a.getPlayer().equals(hero)) return a.getActionType() == PlayerActionType.CALLS;
                if (a.getActionType() == PlayerActionType.RAISES_TO) return false;
            }
        }
        return false;
    }

    /** Whether hero raised on the street. */
    static boolean raisedOnStreet(HandPlayerSummary s, Street street) {
        return StreetActions.hasActionOfType(s.getPlayer(), streetActions(s.getHandSummary(), street),
                PlayerActionType.RAISES_TO);
    }
}
