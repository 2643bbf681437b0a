/*
 * Turns a player's statistics into the number shown for a chosen matrix option, and measures how
 * far that number can be trusted. getValue reads the figure, and isRate separates percentage
 * options from counts, money amounts and ratios. getFacts names the two hand counts behind each
 * percentage. getStandardError uses those counts, or the hand count for win rate, to give an error
 * in the value's units. isSignificant then compares two cells' values against their combined
 * errors. All members are static and keep no state.
 */
package com.ixmemex.evlador.matrix;

import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.ixmemex.evlador.statistics.PlayerStatistics;

public final class MatrixColors {

    /**
     * Holds static helpers only, so no instances are made.
     */
    private MatrixColors() {
    }

    /**
     * Maps each option to the matching PlayerStatistics getter. A null option throws
     * NullPointerException at the switch, and an option with no case falls through to 0.
     */
    public static double getValue(PlayerStatistics<?> ps, MatrixOption option) {
        switch (option) {
            case AVG_WIN_BB100:
                return ps.getAverageTakePer100BB();
            case HANDS:
                return ps.getSatIn();
            case FLOP_SEEN_PERCENTAGE:
                return ps.getFlopSeenPercent();
            case VOLUNTARILY_PLAYED_PERCENTAGE:
                return ps.getVpipPercent();
            case RAISED_PREFLOP_PERCENTAGE:
                return ps.getPreflopRaisePercent();
            case AGGRESSION_FREQUENCY:
                return ps.getAggressionFrequency();
            case CONTINUATION_BET_PERCENTAGE:
                return ps.getContinuationBetFlopPercent();
            case BLIND_STEAL_ATTEMPT_PERCENTAGE:
                return ps.getBlindStealPercent();
            case CALLED_PREFLOP_RAISE_PERCENTAGE:
                return ps.getCalledPreflopRaisePercent();
            case CHECK_FOLDED_PERCENTAGE:
                return ps.getCheckFoldedPercent();
            case CHECK_RAISED_PERCENTAGE:
                return ps.getCheckRaisedPercent();
            case AGGRESSION_FACTOR:
                return ps.getAggressionFactor();
            case DONK_BET_FLOP_PERCENTAGE:
                return ps.getDonkBetFlopPercent();
            case TAKE_PER_100_HANDS:
                return ps.getTakePer100Hands();
            case THREE_BET_PREFLOP:
                return ps.getThreeBetPercent();
            case FOLDED_BB_TO_STEAL_PERCENTAGE:
                return ps.getFoldedToBlindStealPercent();
            case FOLDED_TO_CBET_PERCENTAGE:
                return ps.getFoldedToContinuationBetFlopPercent();
            case FOLDED_TO_3BET_PREFLOP_PERCENTAGE:
                return ps.getFoldedToThreeBetPercent();
            case WTSD_PERCENTAGE:
                return ps.getWentToShowdownPercent();
            case WON_SD_PERCENTAGE:
                return ps.getWonAtShowdownPercent();
            case WON_WITHOUT_SD_PERCENTAGE:
                return ps.getWonWithoutShowdownPercent();
            case TAKE_IN_CENTS:
                return ps.getTake();
            case FOUR_BET_PREFLOP:
                return ps.getFourBetPercent();
            case FOLDED_TO_4BET_PREFLOP:
                return ps.getFoldedToFourBetPercent();
            case CONTINUATION_BET_TURN_PERCENTAGE:
                return ps.getContinuationBetTurnPercent();
            case FOLDED_TO_CONTINUATION_BET_TURN_PERCENTAGE:
                return ps.getFoldedToContinuationBetTurnPercent();
            case RAKE_PAID:
                return ps.getRake();
            case SQUEEZE_BET_PREFLOP:
                return ps.getSqueezeBetPercent();

        }
        return 0;
    }

    /**
     * The six options listed are hand counts, money amounts, per-100 win rates or a ratio, so they
     * are not percentages. Anything else counts as a rate, including options this switch does not
     * name.
     */
    public static boolean isRate(MatrixOption option) {
        switch (option) {
            case AVG_WIN_BB100:
            case HANDS:
            case AGGRESSION_FACTOR:
            case TAKE_PER_100_HANDS:
            case TAKE_IN_CENTS:
            case RAKE_PAID:
                return false;
            default:
                return true;
        }
    }

    /**
     * Scale returned for a sample of exactly 100 hands; confidenceScale shrinks it with the square
     * root of the hand count.
     */
    public static final double BASE_SCALE = 90;

    /**
     * Divides BASE_SCALE by the square root of the hand count in hundreds, e.g. 400 hands gives 90
     * / sqrt(4) = 45. With satIn of 0 the division yields infinity, so getStandardError checks for
     * a positive count first.
     */
    public static double confidenceScale(long satIn) {
        // 100 hands -> scale = 90
        // 1000 hands -> scale = ~=28.5
        // 10000 hands -> scale = 9

        return BASE_SCALE / Math.sqrt(satIn / 100d);
    }

    /**
     * Returns the facts behind a rate option as a pair: index 0 is the numerator fact and index 1
     * the denominator fact. Each getValue option that isRate counts as a rate has a pair here.
     * Other options give null, which getStandardError turns into NaN.
     */
    public static HandPlayerFact[] getFacts(MatrixOption option) {
        HandPlayerFact[] facts = null;
        switch (option) {
            // RATE CELLS
            case FLOP_SEEN_PERCENTAGE:
                facts = new HandPlayerFact[]{ HandPlayerFact.FLOP_SEEN, HandPlayerFact.SAT_IN };
                break;
            case VOLUNTARILY_PLAYED_PERCENTAGE:
                facts = new HandPlayerFact[]{ HandPlayerFact.VPIP, HandPlayerFact.SAT_IN };
                break;
            case RAISED_PREFLOP_PERCENTAGE:
                facts = new HandPlayerFact[]{ HandPlayerFact.PREFLOP_RAISED, HandPlayerFact.SAT_IN };
                break;
            case AGGRESSION_FREQUENCY:
                facts = new HandPlayerFact[]{ HandPlayerFact.POSTFLOP_BET_OR_RAISED, HandPlayerFact.POST_FLOP_CALL_OR_FOLD_OR_BET_OR_RAISE };
                break;
            case CONTINUATION_BET_PERCENTAGE:
                facts = new HandPlayerFact[]{ HandPlayerFact.CONTINUATION_BET_FLOP, HandPlayerFact.CONTINUATION_BET_FLOP_OPPORTUNITY };
                break;
            case BLIND_STEAL_ATTEMPT_PERCENTAGE:
                facts = new HandPlayerFact[]{ HandPlayerFact.BLIND_STEAL_ATTEMPT, HandPlayerFact.BLIND_STEAL_ATTEMPT_OPPORTUNITY };
                break;
            case CALLED_PREFLOP_RAISE_PERCENTAGE:
                facts = new HandPlayerFact[]{ HandPlayerFact.CALLED_PREFLOP_RAISE, HandPlayerFact.CALLED_PREFLOP_RAISE_OPPORTUNITY };
                break;
            case CHECK_FOLDED_PERCENTAGE:
                facts = new HandPlayerFact[]{ HandPlayerFact.CHECK_FOLDED, HandPlayerFact.CHECK_FOLDED_OPPORTUNITY };
                break;
            case CHECK_RAISED_PERCENTAGE:
                facts = new HandPlayerFact[]{ HandPlayerFact.CHECK_RAISED, HandPlayerFact.CHECK_RAISED_OPPORTUNITY };
                break;
            case DONK_BET_FLOP_PERCENTAGE:
                facts = new HandPlayerFact[]{ HandPlayerFact.DONK_BET_FLOP, HandPlayerFact.DONK_BET_FLOP_OPPORTUNITY };
                break;
            case THREE_BET_PREFLOP:
                facts = new HandPlayerFact[]{ HandPlayerFact.THREE_BET_PREFLOP, HandPlayerFact.THREE_BET_PREFLOP_OPPORTUNITY };
                break;
            case FOLDED_BB_TO_STEAL_PERCENTAGE: //Folded to BB's steal opportunity
                facts = new HandPlayerFact[]{ HandPlayerFact.FOLDED_TO_STEAL_ATTEMPT_BIG_BLIND, HandPlayerFact.FACING_STEAL_ATTEMPT_BIG_BLIND };
                break;
            case FOLDED_TO_CBET_PERCENTAGE:
                facts = new HandPlayerFact[]{ HandPlayerFact.FOLDED_TO_CONTINUATION_BET_ON_FLOP, HandPlayerFact.FACING_CONTINUATION_BET_ON_FLOP };
                break;
            case FOLDED_TO_3BET_PREFLOP_PERCENTAGE:
                facts = new HandPlayerFact[]{ HandPlayerFact.FOLDED_TO_PREFLOP_THREE_BET, HandPlayerFact.FOLDED_TO_PREFLOP_THREE_BET_OPPORTUNITY };
                break;
            case WTSD_PERCENTAGE:
                // Went-to-showdown and won-without-showdown are divided by flops seen, not hands
                // dealt, while won-at-showdown below is divided by showdowns.
                facts = new HandPlayerFact[]{ HandPlayerFact.WENT_TO_SHOWDOWN, HandPlayerFact.FLOP_SEEN };
                break;
            case WON_SD_PERCENTAGE:
                facts = new HandPlayerFact[]{ HandPlayerFact.WON_AT_SHOWDOWN, HandPlayerFact.WENT_TO_SHOWDOWN };
                break;
            case WON_WITHOUT_SD_PERCENTAGE:
                facts = new HandPlayerFact[]{ HandPlayerFact.WON_WITHOUT_SHOWDOWN, HandPlayerFact.FLOP_SEEN };
                break;
            case FOUR_BET_PREFLOP:
                facts = new HandPlayerFact[]{ HandPlayerFact.FOUR_BET_PREFLOP, HandPlayerFact.FOUR_BET_PREFLOP_OPPORTUNITY };
                break;
            case FOLDED_TO_4BET_PREFLOP:
                facts = new HandPlayerFact[]{ HandPlayerFact.FOLDED_TO_PREFLOP_FOUR_BET, HandPlayerFact.FOLDED_TO_PREFLOP_FOUR_BET_OPPORTUNITY };
                break;
            case CONTINUATION_BET_TURN_PERCENTAGE:
                facts = new HandPlayerFact[]{ HandPlayerFact.CONTINUATION_BET_TURN, HandPlayerFact.CONTINUATION_BET_TURN_OPPORTUNITY };
                break;
            case FOLDED_TO_CONTINUATION_BET_TURN_PERCENTAGE:
                facts = new HandPlayerFact[]{ HandPlayerFact.FOLDED_TO_CONTINUATION_BET_ON_TURN, HandPlayerFact.FACING_CONTINUATION_BET_ON_TURN };
                break;
            case SQUEEZE_BET_PREFLOP:
                facts = new HandPlayerFact[]{ HandPlayerFact.SQUEEZE_BET, HandPlayerFact.SQUEEZE_BET_OPPORTUNITY };
                break;

        }
        return facts;
    }

    /**
     * Gives the error for a cell in the same units as its value, or NaN when no error can be
     * computed; a NaN makes isSignificant answer false.
     */
    public static double getStandardError(PlayerStatistics<?> ps, MatrixOption option) {
        // Win rate has no numerator and denominator facts, so its error comes only from the hand
        // count, via confidenceScale.
        if (option == MatrixOption.AVG_WIN_BB100) {
            if (ps.getSatIn() > 0) {
                return confidenceScale(ps.getSatIn());
            }
            return Double.NaN;
        }

        HandPlayerFact[] facts = getFacts(option);
        if (facts == null) return Double.NaN;
        int sampleSize = ps.getCount(facts[1]);
        if (sampleSize <= 0) {
            return Double.NaN; // avoid infinity if sample size is 0
        } else {
            // add 1 to numerator and 2 to denominator
            double sampleProportion = (ps.getCount(facts[0]) + 1.0) / (sampleSize + 2.0); // Correct statistics for small sample size
            // Binomial standard error of the adjusted proportion, scaled to percentage points;
            // e.g. 5 of 10 gives p = 6/12 = 0.5 and 100 * sqrt(0.25 / 10) ≈ 15.8. The adjustment
            // keeps p away from 0 and 1, so 0 of 10 still gives a nonzero error.
            return 100 * Math.sqrt(sampleProportion * (1 - sampleProportion) / sampleSize);
        }
    }

    /**
     * Treats two values as different only when their gap is more than twice the combined error
     * sqrt(se1² + se2²). For example, 30 vs 20 with errors 3 and 4 gives a combined error of 5,
     * and a gap of exactly 10 is not more than 10, so the result is false. Any NaN input also
     * gives false.
     */
    public static boolean isSignificant(double percent1, double percent2, double stdError1, double stdError2) {
        double significance = Math.sqrt((stdError1 * stdError1) + (stdError2 * stdError2));
        return !(Double.isNaN(percent1) || Double.isNaN(percent2) || Double.isNaN(significance)) && Math.abs(percent1 - percent2) > 2 * significance;
    }

}
