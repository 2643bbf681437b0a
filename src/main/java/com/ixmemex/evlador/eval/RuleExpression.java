/*
 * Turns an icon-rule expression into a postfix token list and evaluates that list against a map of
 * statistic values. The constructor tokenises once, and evaluate can then run repeatedly with
 * different maps. Numbers and known statistic symbols go straight to the output, while operators
 * wait on a stack. Every and/or first flushes the stack, so connectives apply strictly left to
 * right with no precedence between and and or.
 */
package com.ixmemex.evlador.eval;

import com.ixmemex.evlador.hud.HUDStatistic;
import com.ixmemex.evlador.util.NumberUtils2;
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

public class RuleExpression {
    /**
     * Lowercased HUD statistic abbreviations plus the recent-form symbols; tokenize throws on any
     * word that is not one of these, a number or an operator.
     */
    public static final HashSet<String> VALID_SYMBOLS = buildSymbols();

    private final List<String> tokens;

    public RuleExpression(String expression) {
        tokens = tokenize(expression);
    }

    private static HashSet<String> buildSymbols() {
        HashSet<String> symbols = Sets.newHashSet(Lists.transform(Lists.newArrayList(HUDStatistic.values()), new Function<HUDStatistic, String>() {
            @Override
            public String apply(@Nullable HUDStatistic hudStatistic) {
                return hudStatistic.getAbbreviation().toLowerCase(Locale.ENGLISH);
            }
        }));
        // The recent-form symbols are grammar vocabulary too.
        for (RecentFormInput input : RecentFormInput.values()) symbols.add(input.symbol());
        return symbols;
    }

    // Example expression: PFR > 20 and 3B > 10
    private static List<String> tokenize(String expression) {
        // Scanner splits on whitespace, so operators and operands must be separated by spaces and
        // each whole piece is matched as one token.
        Scanner scanner = new Scanner(expression);
        List<String> tokens = new ArrayList<>();
        Stack<String> stack = new Stack<>();

        while(scanner.hasNext()) {
            String token = scanner.next().toLowerCase(Locale.ENGLISH);
            if (NumberUtils2.isNumber(token)) {
                tokens.add(token);
            }
            // Enforce left-to-right order of evaluation.
            else if (token.equals("and")) {
                while (!stack.isEmpty()) {
                    tokens.add(stack.pop());
                }
                stack.push(token);
            }
            else if (token.equals("or")) {
                while (!stack.isEmpty()) {
                    tokens.add(stack.pop());
                }
                stack.push(token);
            }
            // Comparison operators wait on the stack until their operands are emitted.
            else if (token.equals("<") || token.equals(">") || token.equals("<=") || token.equals(">=")) {
                stack.push(token);
            }
            else if (VALID_SYMBOLS.contains(token)) {
                // Symbols need no special treatment because they evaluate to a number.
                tokens.add(token);
            }
            else {
                // Tokenising happens in the constructor, so an unknown word makes construction
                // itself fail with this exception.
                throw new RuntimeException("Invalid symbol: " + token);
            }
        }

        // Clear out stack.
        while (!stack.isEmpty()) {
            tokens.add(stack.pop());
        }
        return tokens;
    }

    public boolean evaluate(Map<String, Double> statisticsMap) {
        Stack<Object> stack = new Stack<>();

        for (String token : tokens) {
            // A map key is checked before the operator cases, and a symbol absent from the map
            // falls through to parseDouble, which throws NumberFormatException for a non-numeric
            // string.
            if (statisticsMap.containsKey(token)) {
                stack.push(statisticsMap.get(token));
            }
            else if (token.equals("<")) {
                // Each pop yields the right operand first, so the comparisons are written
                // mirrored; with pfr 25, "pfr 20 >" pops 20, then 25, and tests 20 < 25, which is
                // true.
                stack.push(((Double) stack.pop() > (Double) stack.pop()));
            }
            else if (token.equals("<=")) {
                stack.push(((Double) stack.pop() >= (Double) stack.pop()));
            }
            else if (token.equals(">")) {
                stack.push(((Double) stack.pop() < (Double) stack.pop()));
            }
            else if (token.equals(">=")) {
                stack.push(((Double) stack.pop() <= (Double) stack.pop()));
            }
            else if (token.equals("and")) {
                // Both operands are already evaluated Booleans, so there is no short-circuiting
                // and the pop order does not change the result.
                Boolean second = (Boolean) stack.pop();
                Boolean first = (Boolean) stack.pop();
                stack.push(second && first);
            }
            else if (token.equals("or")) {
                Boolean second = (Boolean) stack.pop();
                Boolean first = (Boolean) stack.pop();
                stack.push(second || first);
            }
            else {
                stack.push(Double.parseDouble(token));
            }
        }
        // The last value must be a Boolean; an expression that is only an operand fails this cast,
        // and an empty expression fails on the pop.
        return (Boolean) stack.pop();
    }
}
