/*
 * Picks an icon for a player. buildValues maps every statistic's lower-cased abbreviation, plus
 * each recent-form symbol, to its value for that player. findIcon then tries the rules in list
 * order and returns the first matching rule's icon.
 */
package com.ixmemex.evlador.eval;

import com.ixmemex.evlador.hud.HUDStatistic;
import com.ixmemex.evlador.hud.PlayerHudSummary;
import com.evlador.parser.model.Hand;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.jetbrains.annotations.NotNull;

public class RuleEvaluator {

    private final List<IconRule> rules;

    public RuleEvaluator(List<IconRule> rules) {
        this.rules = rules;
    }

    public RuleIcon evaluate(PlayerHudSummary playerHudSummary) {
        Map<String, Double> values = buildValues(playerHudSummary);
        return findIcon(values);
    }

    @NotNull
    public static Map<String, Double> buildValues(final PlayerHudSummary playerHudSummary) {
        final Hand h = playerHudSummary.getHand();
        Map<String, Double> result = new HashMap<>();
        for (HUDStatistic stat : HUDStatistic.values()) {
            Double value = stat.getValue(playerHudSummary, h);
            result.put(stat.getAbbreviation().toLowerCase(Locale.ENGLISH), value);
        }
        // Added after the statistics, so a recent-form symbol equal to a statistic key overwrites
        // that value.
        addRecentForm(result, playerHudSummary.getRankMode());
        return result;
    }

    public static void addRecentForm(Map<String, Double> values, HandEquity handEquity) {
        for (RecentFormInput e : RecentFormInput.values()) {
            values.put(e.symbol(), e.valueOf(handEquity));
        }
    }

    public RuleIcon findIcon(Map<String, Double> values) {
        // First match wins, so rule order is priority, and each rule's expression is rebuilt from
        // its text on every call. With no rules or no match the result is QUESTION_MARK.
        for (IconRule rule : rules) {
            final RuleExpression expr = new RuleExpression(rule.getExpression());
            if (expr.evaluate(values)) {
                return rule.getIcon();
            }
        }
        return RuleIcon.QUESTION_MARK;
    }

}
