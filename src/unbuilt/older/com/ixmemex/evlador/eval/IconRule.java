/*
 * Pairs a rule's expression text with the icon it assigns, and keeps the token list parsed from
 * that text.
 */
package com.ixmemex.evlador.eval;

import java.util.List;
import java.util.Objects;

public class IconRule {

    private final String expression;
    private final List<Term> tokens;
    private final RuleIcon icon;

    /**
     * Null expression or icon throws NullPointerException; parsing happens once here, so every
     * rule holds its tokens from construction on.
     */
    public IconRule(String expression, RuleIcon icon) {
        this.expression = Objects.requireNonNull(expression);
        this.icon = Objects.requireNonNull(icon);
        this.tokens = ExpressionParser.parseExpression(expression);
    }

    public String getExpression() {
        return expression;
    }

    public List<Term> getTokens() {
        return tokens;
    }

    public RuleIcon getIcon() {
        return icon;
    }

}
