/*
 * Wraps the export of a hand for SharkScope analysis: prepare turns the hand into JSON with
 * HandHistoryExporter and collects the folded players, and the returned Result is later used to
 * map anonymised names back. Result's lookup methods call HandHistoryExporter's static methods and
 * do not use the Result's own fields.
 */
package com.ixmemex.evlador.sharkscope;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.evlador.parser.model.Hand;
import com.evlador.parser.model.Player;

import java.io.IOException;
import java.util.List;

/**
 * Prepares a hand for SharkScope's AI hand analysis: the hand is exported as anonymised SharkScope
 * hand-history JSON (see {@link HandHistoryExporter}), and the analysis that comes back is mapped
 * back to the real player names.
 */
public final class HandAnalysisPrep {

    private HandAnalysisPrep() {
    }

    public static Result prepare(Hand hand, FeatureFlags featureFlags) throws IOException {
        try {
            final String handText = HandHistoryExporter.toJson(hand, new ConversionSettings(true));
            return new Result(handText, HandHistoryExporter.getFoldedPlayers());
        } catch (JsonProcessingException e) {
            // JSON errors are rethrown as IOException carrying the cause, so callers handle one
            // exception type for any failed export.
            throw new IOException("Cannot export the hand for analysis: " + e.getMessage(), e);
        }
    }

    /** The exported hand and the anonymised names of the players it leaves out (they folded). */
    public static final class Result {
        private final String handText;
        private final List<String> playerNames;

        Result(String handText, List<String> playerNames) {
            this.handText = handText;
            this.playerNames = playerNames;
        }

        public String handText() {
            return handText;
        }

        public List<String> playerNames() {
            return playerNames;
        }

        /** The real player behind an anonymised name of this export. */
        public Player playerFor(String anonymisedName) {
            return HandHistoryExporter.findPlayer(anonymisedName);
        }

        /** Puts the real player names back into the analysis text. */
        public void attach(SharkScopeAIAnalysis analysis) {
            HandHistoryExporter.deanonymizeAnalysis(analysis);
        }
    }
}
