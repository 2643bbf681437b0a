/*
 * Immutable value holding a label, a color and a rule expression. The constructor passes the rule
 * to ExpressionParser.parse before storing it, and each with-method builds a new instance through
 * that same constructor, so every copy has its rule parsed again.
 */
package com.ixmemex.evlador.preferences;

import com.ixmemex.evlador.eval.ExpressionParser;

import java.awt.Color;

import org.apache.commons.lang3.StringUtils;

public class ColorRule {
    private final String label;
    private final Color color;
    private final String rule;

    public ColorRule(String label, Color color, String rule) {
        this.label = label;
        this.color = color;
        // Parsing runs before any rule is stored, so if parse throws, no ColorRule is created.
        ExpressionParser.parse(rule);
        this.rule = rule;
    }

    public boolean isRuleBlank() {
        return StringUtils.isBlank(getRule());
    }

    public String getLabel() {
        return label;
    }

    public Color getColor() {
        return color;
    }

    public String getRule() {
        return rule;
    }

    public ColorRule withLabel(String newLabel) {
        return new ColorRule(newLabel, color, rule);
    }

    public ColorRule withColor(Color newColor) {
        return new ColorRule(label, newColor, rule);
    }

    public ColorRule withRule(String newRule) {
        return new ColorRule(label, color, newRule);
    }
}
