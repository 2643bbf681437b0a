/*
 * Parses a rule made of statistic abbreviations, numbers, comparisons and and/or into postfix
 * tokens once, at construction, and then evaluates those tokens against a map of statistic values
 * with a stack on each evaluate call. toTokens checks each word against the abbreviation set built
 * from HUDStatistic. evaluate takes each operand from the map or parses it as a number.
 */
package com.ixmemex.evlador.eval;

import com.ixmemex.evlador.hud.HUDStatistic;
import com.ixmemex.evlador.util.StringUtil;
import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.Stack;
import javax.annotation.Nullable;

/**
 * Evaluates a whitespace-separated rule such as "vpip > 25 and agg <= 50" against statistic
 * values.
 */
public class RuleExpression {

    /**
     * Lower-cased statistic abbreviations accepted as operands when tokenizing.
     */
    public static final HashSet<String> ABBREVIATIONS = createAbbreviationSet();

    /**
     * Postfix order, never changed after construction, so one instance can be evaluated against
     * many value maps.
     */
    private final List<String> tokens;

    public RuleExpression(String expression) {
        this.tokens = toTokens(expression);
    }

    private static HashSet<String> createAbbreviationSet() {
        final Function<HUDStatistic, String> toAbbreviation = new Function<HUDStatistic, String>() {
            public String apply(@Nullable HUDStatistic input) {
                return input.getAbbreviation().toLowerCase(Locale.ENGLISH);
            }
        };
        // One lower-cased abbreviation for each HUDStatistic constant; duplicates collapse in the
        // set.
        return Sets.newHashSet(Lists.transform(Lists.newArrayList(HUDStatistic.values()), toAbbreviation));
    }

    // Converts the infix expression into postfix order
    private static List<String> toTokens(String expression) {
        // Scanner splits on whitespace, so "vpip>25" is read as one token and throws as an invalid
        // symbol.
        Scanner scanner = new Scanner(expression);
        List<String> output = new ArrayList<>();
        Stack<String> stack = new Stack<>();

        while (scanner.hasNext()) {
            String token = scanner.next().toLowerCase(Locale.ENGLISH);
            // Numbers and abbreviations go straight to output; any other word throws.
            if (StringUtil.isNumeric(token)) {
                output.add(token);
            } else if (token.equals("and")) {

                // and/or first flush every pending operator, so they share one precedence and
                // apply left to right. Example: "vpip > 25 and agg <= 50" becomes vpip 25 > agg 50
                // <= and.
                while (!stack.isEmpty()) {
                    output.add(stack.pop());
                }
                stack.push(token);

            } else if (token.equals("or")) {

                while (!stack.isEmpty()) {
                    output.add(stack.pop());
                }
                stack.push(token);

            } else if (token.equals("<") || token.equals(">") || token.equals("<=") || token.equals(">=")) {

                // A comparison is only pushed, and it reaches the output when the next and/or
                // arrives or the input ends.
                stack.push(token);

            } else if (ABBREVIATIONS.contains(token)) {

                output.add(token);

            } else {
                throw new RuntimeException("Invalid symbol: " + token);
            }
        }

        while (!stack.isEmpty()) {
            output.add(stack.pop());
        }
        return output;
    }

    /**
     * Statistic keys must be lower-case to match tokens. An abbreviation missing from the map
     * falls through to parseDouble and throws NumberFormatException.
     */
    public boolean evaluate(Map<String, Double> statisticValues) {
        Stack<Object> stack = new Stack<>();

        for (String token : tokens) {
            // The map lookup runs before the operator checks, so abbreviations resolve to their
            // values.
            if (statisticValues.containsKey(token)) {
                stack.push(statisticValues.get(token));
            } else if (token.equals("<")) {

                // The first pop is the right-hand operand, so each comparison is written reversed.
                // Example: vpip 30 and 25 pop as 25 then 30, and "<" pushes 30 < 25, which is
                // false.
                stack.push(((Double) stack.pop()) > ((Double) stack.pop()));

            } else if (token.equals("<=")) {

                stack.push(((Double) stack.pop()) >= ((Double) stack.pop()));

            } else if (token.equals(">")) {

                stack.push(((Double) stack.pop()) < ((Double) stack.pop()));

            } else if (token.equals(">=")) {

                stack.push(((Double) stack.pop()) <= ((Double) stack.pop()));

            } else if (token.equals("and")) {

                // Both operands must be Booleans from comparisons; a bare number here causes a
                // ClassCastException.
                Boolean operand1 = (Boolean) stack.pop();
                Boolean operand2 = (Boolean) stack.pop();
                stack.push(operand1 && operand2);

            } else if (token.equals("or")) {

                Boolean operand1 = (Boolean) stack.pop();
                Boolean operand2 = (Boolean) stack.pop();
                stack.push(operand1 || operand2);

            } else {
                stack.push(Double.parseDouble(token));
            }
        }

        // An empty expression leaves nothing on the stack, so this pop throws.
        return (Boolean) stack.pop();
    }
}
