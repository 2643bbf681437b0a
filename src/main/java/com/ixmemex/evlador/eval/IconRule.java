/*
 * Pairs a rule expression with the icon it assigns and rejects null for either. The expression is
 * tokenised once at construction through ExpressionParser.parse, and getTokens returns that stored
 * list each time.
 */
package com.ixmemex.evlador.eval;

import java.util.List;
import java.util.Objects;

public class IconRule {
    private final String expression;
    private final List<FormulaSymbols> tokens;
    private final RuleIcon icon;


    public IconRule(String expression, RuleIcon icon) {
        this.expression = Objects.requireNonNull(expression);
        this.icon = Objects.requireNonNull(icon);
        tokens = ExpressionParser.parse(expression);
    }

    public String getExpression() {
        return expression;
    }

    public List<FormulaSymbols> getTokens() {
        return tokens;
    }

    public RuleIcon getIcon() {
        return icon;
    }
}
