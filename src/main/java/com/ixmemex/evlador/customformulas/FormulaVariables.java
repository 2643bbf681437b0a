/*
 * Builds the editor's list of statistics from CustomFormulaProcessor's variable names, in the
 * order it gives them, as a new list on every call. Each option derives its bare token and its
 * display text from the wrapped name it is given.
 */
package com.ixmemex.evlador.customformulas;

import com.ixmemex.evlador.statistics.HandPlayerFact;

import java.util.ArrayList;
import java.util.List;

/**
 * The statistics offered in the formula editor: one option per formula variable, the
 * proportions first.
 */
public final class FormulaVariables {

    private FormulaVariables() {
    }

    public static List<StatisticOption> getAllStatistics() {
        List<StatisticOption> options = new ArrayList<>();
        for (String variable : CustomFormulaProcessor.getInstance().getVariableNames()) {
            options.add(new StatisticOption(variable));
        }
        return options;
    }

    public static List<StatisticOption> getStatisticOptions() {
        return getAllStatistics();
    }

    /**
     * One variable: its wrapped form (the formula), the bare token and a readable name, the hand
     * fact's description where there is one.
     */
    public static final class StatisticOption {
        private final String formula;
        private final String token;
        private final String name;

        StatisticOption(String formula) {
            this.formula = formula;
            this.token = FormulaTextUtils.unwrapVariable(formula);
            HandPlayerFact fact = null;
            try {
                // valueOf throws for any token that is not a HandPlayerFact constant, and that is
                // how a derived statistic is told apart from a hand fact.
                fact = HandPlayerFact.valueOf(token);
            } catch (IllegalArgumentException notAFact) {
                // a derived statistic of CustomVariableEnum
            }
            // For a derived statistic the name is the token spelt out: VPIP_PRC gives vpip prc,
            // and its label then reads vpip prc (VPIP_PRC).
            this.name = fact == null ? token.replace('_', ' ').toLowerCase() : fact.getDescription();
        }

        public String getFormula() {
            return formula;
        }

        public String getToken() {
            return formula;
        }

        public String getName() {
            return name;
        }

        public String getLabel() {
            return name + " (" + token + ")";
        }

        public boolean isPercentage() {
            return token.endsWith("_PRC");
        }

        @Override
        public String toString() {
            return getLabel();
        }
    }
}
