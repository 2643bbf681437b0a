/*
 * Picks an icon for a player by turning the summary into a map from lowercased statistic
 * abbreviations to values. It then tests the rules in list order. The first rule whose expression
 * evaluates true supplies the icon, and QUESTION_MARK is returned when none match.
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

public class IconClassifier {

  private final List<IconRule> rules;

  public IconClassifier(List<IconRule> rules) {
    this.rules = rules;
  }

  public RuleIcon classify(PlayerHudSummary summary) {
    Map<String, Double> statisticMap = computeStatistics(summary);
    return classify(statisticMap);
  }

  @NotNull
  public static Map<String, Double> computeStatistics(PlayerHudSummary summary) {
    Hand hand = summary.getHand();
    Map<String, Double> statisticMap = new HashMap<>();
    // Keys use the same lowercase form as Term's abbreviation index and the highlighted editor.
    for (HUDStatistic statistic : HUDStatistic.values()) {
      statisticMap.put(statistic.getAbbreviation().toLowerCase(Locale.ENGLISH), statistic.getValue(summary, hand));
    }
    return statisticMap;
  }

  public RuleIcon classify(Map<String, Double> statisticMap) {
    for (IconRule rule : rules) {
      // A new RuleExpression is built from the stored text on every call, and an earlier match
      // hides every later rule.
      RuleExpression ruleExpression = new RuleExpression(rule.getExpression());
      if (ruleExpression.evaluate(statisticMap)) {
        return rule.getIcon();
      }
    }
    return RuleIcon.QUESTION_MARK;
  }
}
