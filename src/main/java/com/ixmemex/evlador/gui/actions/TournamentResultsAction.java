/*
 * Wraps FetchTournamentResultsAction.IntPair as a Result whose first value is the place and second
 * the prize in cents, giving the pair readable getters.
 */
package com.ixmemex.evlador.gui.actions;

/**
 * Holder of the hero's result in a tournament fetched from SharkScope.
 */
public class TournamentResultsAction {

    /** The hero's finishing place and prize, in cents. */
    public static class Result extends FetchTournamentResultsAction.IntPair {

        public Result(int place, int prizeInCents) {
            super(place, prizeInCents);
        }

        public int getPlace() {
            return getFirst();
        }

        public int getPrizeInCents() {
            return getSecond();
        }
    }
}
