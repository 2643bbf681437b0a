/*
 * Immutable rule made of a label, a colour and an expression string. The constructor parses the
 * expression so that any exception from parsing stops construction. Each with* method goes back
 * through the constructor, which re-parses the rule even when only the label or colour changes.
 */
package com.ixmemex.evlador.preferences;

import java.awt.Color;

import com.ixmemex.evlador.eval.ExpressionParser;
import org.apache.commons.lang3.StringUtils;

/**
 * Immutable color rule containing a label, a color and a rule expression.
 */
public class ColorRule {
    private final String label;
    private final Color colour;
    private final String rule;

    public ColorRule(String label, Color colour, String rule) {
        this.label = label;
        this.colour = colour;
        // parsed only to validate the rule expression
        //noinspection ResultOfMethodCallIgnored
        ExpressionParser.parseExpression(rule);
        this.rule = rule;
    }

    /**
     * StringUtils.isBlank treats null, empty and whitespace-only rules as blank.
     */
    public boolean isBlankRule() {
        return StringUtils.isBlank(getRule());
    }

    public String getLabel() {
        return label;
    }

    public Color getColor() {
        return colour;
    }

    public String getRule() {
        return rule;
    }

    public ColorRule withLabel(String label) {
        return new ColorRule(label, this.colour, this.rule);
    }

    public ColorRule withColor(Color color) {
        return new ColorRule(this.label, color, this.rule);
    }

    public ColorRule withRule(String rule) {
        return new ColorRule(this.label, this.colour, rule);
    }

}
