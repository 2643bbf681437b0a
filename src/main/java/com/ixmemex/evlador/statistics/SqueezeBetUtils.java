/*
 * Detects preflop squeeze spots from a hand's ordered preflop actions, seen from the summary's
 * player (hero). Two scans find a single open raise with a non-all-in caller ahead of hero and
 * return the raiser's and hero's positions: one scan only when hero then raised, the other for any
 * hero action. The public position predicates compare those positions' enum ordinals. A separate
 * state machine decides whether hero faced a re-raise as the opener or as a caller, and a
 * flag-driven pass checks whether hero folded after a raise, a call and a re-raise. No state is
 * shared between calls, and each method rescans the actions.
 */
package com.ixmemex.evlador.statistics;

import com.evlador.parser.model.Player;
import com.evlador.parser.model.PlayerAction;
import com.evlador.parser.model.PlayerActionType;
import com.evlador.parser.model.Position;
import com.evlador.parser.summary.HandPlayerSummary;
import com.evlador.parser.summary.HandSummary;

import java.util.ArrayList;
import java.util.List;

import static com.ixmemex.evlador.statistics.SqueezeBetUtils.FoldToSqueezeBetOpState.LOOKING_FOR_CALLERS;
import static com.ixmemex.evlador.statistics.SqueezeBetUtils.FoldToSqueezeBetOpState.LOOKING_FOR_FOLD;
import static com.ixmemex.evlador.statistics.SqueezeBetUtils.FoldToSqueezeBetOpState.LOOKING_FOR_RAISER;
import static com.ixmemex.evlador.statistics.SqueezeBetUtils.FoldToSqueezeBetOpState.LOOKING_FOR_SQUEEZER;
import static com.evlador.parser.model.PlayerActionType.BETS;
import static com.evlador.parser.model.PlayerActionType.CALLS;
import static com.evlador.parser.model.PlayerActionType.FOLDS;
import static com.evlador.parser.model.PlayerActionType.RAISES_TO;

public class SqueezeBetUtils {
    /**
     * Returns the opener's and hero's positions only when hero re-raised over exactly one raise
     * that had at least one non-all-in caller, and hero's stack was above the raise amount;
     * otherwise it returns null. Example: UTG raises to 6, CO calls, and hero on the button with
     * 100 raises, giving (UTG, BTN).
     */
    private static PositionPair findSqueezePositions(HandPlayerSummary summary) {
        HandSummary handSummary = summary.getHandSummary();
        Player hero = summary.getPlayer();
        Position raiserPosition = null;
        boolean callingPlayerFound = false;
        long openRaiseRaiseAmount = 0L;
        for (PlayerAction a : handSummary.getPreflopActions()) {
            // A negative amount stops the scan, and the method then returns null.
            if (a.getAmount() < 0) break;
            if (a.getPlayer().equals(hero)) {
                // Compares hero's whole stack with the opening raise's amount. With a stack of 5
                // against a raise to 6 this fails, and hero's action falls through to the checks
                // below.
                boolean hero_has_enough_stack = summary.getSeatPlayer().getStackSize() > openRaiseRaiseAmount;
                // Only hero's first action after both conditions hold decides the result; earlier
                // hero actions, such as a limp before the raise, pass on.
                if (raiserPosition != null && callingPlayerFound && hero_has_enough_stack) {
                    boolean hero_raised = (a.getActionType() == RAISES_TO);
                    if (hero_raised) {
                        Position heroPosition = summary.getPosition();
                        return new PositionPair(raiserPosition, heroPosition);
                    } else {
                        // Hero didn't raise here, so it is not a squeeze bet
                        return null;
                    }
                }
            }
            // Hero's own raise is counted here too, so if hero opened, a later re-raise ends the
            // scan with null.
            if (a.getActionType() == RAISES_TO || a.getActionType() == BETS) {
                if (raiserPosition != null) {
                    // Hero can only be in a squeeze spot if there has been only one raise before hero acts
                    return null;
                }
                // Kept for the stack test made when hero acts.
                openRaiseRaiseAmount = a.getAmount();
                Position position = handSummary.findPlayerPosition(a.getPlayer());
                raiserPosition = position;
            }
            // Calls made before any raise (limps) and all-in calls don't count as callers.
            if (raiserPosition != null && a.getActionType() == CALLS && !a.isAllIn()) {
                callingPlayerFound = true;
            }
        }
        return null;
    }

    /**
     * Same scan as findSqueezePositions, but it reports the positions whatever hero does once a
     * single raise and a non-all-in caller are ahead of hero, so folds and calls count as the spot
     * too.
     */
    private static PositionPair findRaisePositions(HandPlayerSummary summary) {
        HandSummary handSummary = summary.getHandSummary();
        Player hero = summary.getPlayer();
        Position raiserPosition = null;
        boolean callingPlayerFound = false;
        long openRaiseRaiseAmount = 0L;
        for (PlayerAction a : handSummary.getPreflopActions()) {
            if (a.getAmount() < 0) break;
            if (a.getPlayer().equals(hero)) {
                boolean hero_has_enough_stack = summary.getSeatPlayer().getStackSize() > openRaiseRaiseAmount;
                if (raiserPosition != null && callingPlayerFound && hero_has_enough_stack) {
                    // any hero action counts here, whether hero raised or not
                    Position heroPosition = summary.getPosition();
                    return new PositionPair(raiserPosition, heroPosition);
                }
            }
            if (a.getActionType() == RAISES_TO || a.getActionType() == BETS) {
                if (raiserPosition != null) {
                    // Hero can only be in a raise spot if there has been only one raise before hero acts
                    return null;
                }
                openRaiseRaiseAmount = a.getAmount();
                Position position = handSummary.findPlayerPosition(a.getPlayer());
                raiserPosition = position;
            }
            if (raiserPosition != null && a.getActionType() == CALLS && !a.isAllIn()) {
                callingPlayerFound = true;
            }
        }
        return null;
    }

    /**
     * Walks the preflop actions through the four FoldToSqueezeBetOpState stages: the first raise,
     * the first non-all-in call, a re-raise, then hero's next action. The result says whether hero
     * faced the re-raise as the opener or as a caller; hero's reply, fold or not, doesn't change
     * it. A hero fold before the re-raise, a second raise before any caller, or a re-raise that
     * hero wasn't part of gives NO_OP.
     */
    private static FoldToSqueezeBetOpResult foldToSqueezeResult(HandPlayerSummary summary) {
        Player hero = summary.getPlayer();
        // Holds the player who made the first raise.
        Player foldingPlayer = null;
        boolean raiseIsAllIn = false;
        List<Player> callingPlayers = new ArrayList<>();

        FoldToSqueezeBetOpState state = LOOKING_FOR_RAISER;
        for (PlayerAction a : summary.getHandSummary().getPreflopActions()) {
            switch (state) {
                case LOOKING_FOR_RAISER:
                    if (a.getActionType() == FOLDS && a.getPlayer().equals(hero)) {
                        // Hero folded before any raise
                        return FoldToSqueezeBetOpResult.NO_OP;
                    }
                    // Only RAISES_TO opens the sequence; a BETS action is passed over.
                    if (a.getActionType() == RAISES_TO) {
                        foldingPlayer = a.getPlayer();
                        raiseIsAllIn = a.isAllIn();
                        state = LOOKING_FOR_CALLERS;
                    }
                    break;

                case LOOKING_FOR_CALLERS:
                    if (a.getActionType() == FOLDS && a.getPlayer().equals(hero)) {
                        // Hero folded before any caller
                        return FoldToSqueezeBetOpResult.NO_OP;
                    }
                    if (a.getActionType() == CALLS) {
                        if (a.isAllIn()) {
                            // An all-in call doesn't count as a caller
                        } else {
                            callingPlayers.add(a.getPlayer());
                            state = LOOKING_FOR_SQUEEZER;
                        }
                    } else if (a.getActionType() == RAISES_TO) {
                        // There was more than one raise, so not a 'squeeze opportunity'
                        return FoldToSqueezeBetOpResult.NO_OP;
                    }
                    break;

                case LOOKING_FOR_SQUEEZER:
                    if (a.getActionType() == FOLDS && a.getPlayer().equals(hero)) {
                        // Hero folded before the squeeze
                        return FoldToSqueezeBetOpResult.NO_OP;
                    }
                    // Unlike the first caller, later callers are added even when they are all in.
                    if (a.getActionType() == CALLS) {
                        // Additional callers are fine
                        callingPlayers.add(a.getPlayer());
                    } else if (a.getActionType() == RAISES_TO) {
                        // foldingPlayer is always set here, because only the raise branch moves
                        // the machine past LOOKING_FOR_RAISER.
                        if (!foldingPlayer.equals(hero) && !callingPlayers.contains(hero)) {
                            // Hero is neither the raiser nor a caller, so this is not a 'squeeze opportunity' for hero
                            return FoldToSqueezeBetOpResult.NO_OP;
                        }
                        if (foldingPlayer.equals(hero) && raiseIsAllIn) {
                            // Hero raised all in and got re-raised, so this isn't a 'squeeze opportunity'
                            return FoldToSqueezeBetOpResult.NO_OP;
                        }
                        state = LOOKING_FOR_FOLD;
                    }
                    break;

                case LOOKING_FOR_FOLD:
                    // Hero's action ends the scan only if hero is the opener or a listed caller;
                    // otherwise the loop goes on.
                    if (a.getPlayer().equals(hero)) {
                        if (a.getPlayer().equals(foldingPlayer)) {
                            // Hero faced the squeeze bet as the raiser
                            return FoldToSqueezeBetOpResult.OP_AS_RAISER;
                        } else if (callingPlayers.contains(a.getPlayer())) {
                            // Hero faced the squeeze bet as a caller
                            return FoldToSqueezeBetOpResult.OP_AS_CALLER;
                        }
                        // Hero acted, but was neither the original raiser nor a caller, ignore it
                    } else if (a.getActionType() == PlayerActionType.RAISES_TO && !a.getPlayer().equals(foldingPlayer)) {
                        // There was more than one raise, so not a 'squeeze opportunity'
                        return FoldToSqueezeBetOpResult.NO_OP;
                    }
                    break;
            }
        }

        // Reached when the actions run out in any stage.
        return FoldToSqueezeBetOpResult.NO_OP;
    }

    /**
     * True when hero folds after a raise, a later call and a later re-raise, before any further
     * raise; a further raise first gives false. While each step is awaited, actions of other types
     * are passed over, so raise, raise, call, raise, hero fold also returns true. Whether hero
     * took part in the raise or the call isn't checked.
     */
    public static boolean foldedToSqueeze(HandPlayerSummary summary) {
        boolean lookingForRaiser = true;
        boolean lookingForCaller = false;
        boolean lookingForReraiser = false;
        Player hero = summary.getPlayer();
        for (PlayerAction a : summary.getHandSummary().getPreflopActions()) {
            PlayerActionType actionType = a.getActionType();

            if (lookingForRaiser) {
                // raise 1
                if (actionType == RAISES_TO) {
                    lookingForRaiser = false;
                    lookingForCaller = true;
                }
            } else if (lookingForCaller) {
                // call
                if (actionType == CALLS) {
                    lookingForCaller = false;
                    lookingForReraiser = true;
                }
            } else if (lookingForReraiser) {
                // raise 2
                if (actionType == RAISES_TO) {
                    lookingForReraiser = false;
                }
            } else {
                // After the re-raise, other actions, such as calls or folds by other players, are
                // skipped.
                if (a.getPlayer().equals(hero) && actionType == FOLDS) {
                    return true;
                } else if (actionType == RAISES_TO) {
                    // a further raise ends the check
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Uses the raise-spot positions and is true when hero's Position ordinal is below the
     * opener's. With no spot or equal ordinals, both this and heroActsAfterRaiser give false.
     */
    public static boolean heroActsBeforeRaiser(HandPlayerSummary summary) {
        PositionPair squeezePositions = findRaisePositions(summary);
        return (squeezePositions != null) && squeezePositions.getHeroPosition().ordinal() < squeezePositions.getRaiserPosition().ordinal();
    }

    /**
     * Same comparison on the squeeze positions, so it can be true only when hero actually
     * re-raised.
     */
    public static boolean squeezeHeroActsBeforeRaiser(HandPlayerSummary summary) {
        PositionPair squeezePositions = findSqueezePositions(summary);
        return (squeezePositions != null) && squeezePositions.getHeroPosition().ordinal() < squeezePositions.getRaiserPosition().ordinal();
    }

    public static boolean heroActsAfterRaiser(HandPlayerSummary summary) {
        PositionPair squeezePositions = findRaisePositions(summary);
        return (squeezePositions != null) && squeezePositions.getHeroPosition().ordinal() > squeezePositions.getRaiserPosition().ordinal();
    }

    public static boolean squeezeHeroActsAfterRaiser(HandPlayerSummary summary) {
        PositionPair squeezePositions = findSqueezePositions(summary);
        return (squeezePositions != null) && squeezePositions.getHeroPosition().ordinal() > squeezePositions.getRaiserPosition().ordinal();
    }

    /**
     * Each wrapper reruns the whole state machine, and a hand can match at most one of the two.
     */
    public static boolean isFoldToSqueezeAsRaiser(HandPlayerSummary summary) {
        return foldToSqueezeResult(summary) == FoldToSqueezeBetOpResult.OP_AS_RAISER;
    }

    public static boolean isFoldToSqueezeAsCaller(HandPlayerSummary summary) {
        return foldToSqueezeResult(summary) == FoldToSqueezeBetOpResult.OP_AS_CALLER;
    }

    /**
     * Stages of foldToSqueezeResult in the order it moves through them; it never moves back to an
     * earlier stage.
     */
    public enum FoldToSqueezeBetOpState {
        LOOKING_FOR_RAISER,
        LOOKING_FOR_CALLERS,
        LOOKING_FOR_SQUEEZER,
        LOOKING_FOR_FOLD,
    }

    /**
     * NO_OP covers every hand in which hero didn't face a re-raise as the opener or as a caller.
     */
    public enum FoldToSqueezeBetOpResult {
        NO_OP,
        OP_AS_RAISER,
        OP_AS_CALLER,
    }

    /**
     * Immutable pair of the opener's and hero's positions returned by the two position scans.
     */
    private static final class PositionPair {
        final Position raiserPosition;
        final Position heroPosition;

        public PositionPair(Position raiserPosition, Position heroPosition) {
            this.raiserPosition = raiserPosition;
            this.heroPosition = heroPosition;
        }

        public Position getRaiserPosition() {
            return raiserPosition;
        }

        public Position getHeroPosition() {
            return heroPosition;
        }
    }
}
