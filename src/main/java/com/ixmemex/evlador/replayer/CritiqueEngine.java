/*
 * Matches steps to actions greedily in one forward pass. match keeps a start index that only moves
 * forward, streetOf reads a street from the lowercased step text, and verbOf turns an action type
 * into the word searched for in that text.
 */
package com.ixmemex.evlador.replayer;

import com.ixmemex.evlador.sharkscope.SharkScopeAIAction;
import com.evlador.parser.model.Street;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Places the steps of a SharkScope AI hand analysis on the replayed hand: each step goes to the
 * first player action after the previous step's one that is on the street the step names and of
 * the kind it describes (folds, calls, checks, bets, raises).
 */
public final class CritiqueEngine {

    private CritiqueEngine() {
    }

    /** One analysis step, with the index of the replayer action it is about. */
    public static final class Critique {
        private final int stageIndex;
        private final SharkScopeAIAction analysisStep;

        Critique(int stageIndex, SharkScopeAIAction analysisStep) {
            this.stageIndex = stageIndex;
            this.analysisStep = analysisStep;
        }

        public int getStageIndex() {
            return stageIndex;
        }

        public SharkScopeAIAction getAnalysisStep() {
            return analysisStep;
        }
    }

    /** The steps that could be placed, in order; a step no action matches is left out. */
    public static List<Critique> match(List<SharkScopeAIAction> steps, List<ReplayerAction> actions) {
        List<Critique> critiques = new ArrayList<>();
        // Moves past each matched action, so two steps never share one action and matches keep the
        // order of the steps; a step with no match leaves the index unchanged.
        int from = 0;
        for (SharkScopeAIAction step : steps) {
            // A null step becomes "", which names no street and contains no verb, so it is never
            // placed.
            String text = step.getStep() == null ? "" : step.getStep().toLowerCase(Locale.ROOT);
            Street street = streetOf(text);
            for (int i = from; i < actions.size(); i++) {
                ReplayerAction action = actions.get(i);
                // Actions without a player name are never matched, and text that names no street
                // accepts any street. Example: steps "preflop call" and "bets the flop" against
                // [CALLS preflop, RAISES_TO preflop, BETS flop] land on indexes 0 and 2.
                if (action.getPlayerName() != null && (street == null || action.getStreet() == street)
                        && text.contains(verbOf(action.getActionType()))) {
                    critiques.add(new Critique(i, step));
                    from = i + 1;
                    break;
                }
            }
        }
        return critiques;
    }

    /** The street a step names; "preflop" is looked for before "flop", which it contains. */
    private static Street streetOf(String text) {
        if (text.contains("preflop") || text.contains("pre-flop")) {
            return Street.PREFLOP;
        }
        for (Street street : new Street[]{Street.FLOP, Street.TURN, Street.RIVER}) {
            if (text.contains(street.name().toLowerCase(Locale.ROOT))) {
                return street;
            }
        }
        return null;
    }

    /** The verb of an action type: RAISES_TO gives "raise", CALLS "call". */
    private static String verbOf(ReplayerActionType type) {
        String word = type.name().toLowerCase(Locale.ROOT).split("_")[0];
        // One trailing "s" is dropped, so "raises" gives "raise" and "folds" gives "fold"; a word
        // without a trailing "s" stays as it is.
        return word.endsWith("s") ? word.substring(0, word.length() - 1) : word;
    }
}
