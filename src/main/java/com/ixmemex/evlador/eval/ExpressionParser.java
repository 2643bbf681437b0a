/*
 * Validates rule expressions of the form statistic, comparison, number, optionally repeated after
 * and/or, and returns their tokens. The constructor turns each whitespace-separated word into a
 * token. Then parseStatistic, parseOperator, parseValue and parseConnective call one another in a
 * cycle, each checking the current token's type before pulling the next from one shared iterator.
 * parse wraps any failure in a ParserException naming the expression, while checkSyntax returns
 * the failure's message.
 */
package com.ixmemex.evlador.eval;

import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.NumberUtils2;
import com.evlador.parser.parsingsupport.exceptions.ParserException;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

/**
 * Checks expressions of the form: statistic operator number [(and|or) statistic operator number ...]
 */
public final class ExpressionParser {

    private final List<FormulaSymbols> tokens;
    /**
     * Shared by every parse step, so after a full parse a second parseExpression call finds it
     * drained and reports a blank expression.
     */
    private final Iterator<FormulaSymbols> tokenIterator;
    private FormulaSymbols current = null;

    public ExpressionParser(final String expression) {
        // Unknown words fail here in the constructor, which parse and checkSyntax still catch
        // because they build the parser inside their try blocks.
        tokens = tokenize(expression);
        tokenIterator = tokens.iterator();
    }

    public static List<FormulaSymbols> parse(String expression) {
        try {
            final ExpressionParser parser = new ExpressionParser(expression);
            return parser.parseExpression();
        } catch (Exception e) {
            throw new ParserException(MessageFormat.format("\"{0}\" is an invalid expression: {1} ", expression, e.getMessage()));
        }
    }

    /**
     * Returns the first error's message, or an empty string when the expression parses.
     */
    public static String checkSyntax(String expression) {
        try {
            final ExpressionParser parser = new ExpressionParser(expression);
            parser.parseExpression();
            return "";
        } catch (Exception e) {
            return e.getMessage();
        }
    }

    public List<FormulaSymbols> parseExpression() {
        if (!tokenIterator.hasNext()) {
            throw new RuntimeException(Translations.translate("rules.syntaxcheck.blankexpression"));
        }
        current = tokenIterator.next();
        parseStatistic();
        return tokens;
    }

    private void parseStatistic() {
        if (!(current instanceof StatisticToken)) {
            throw new RuntimeException(Translations.translate("rules.syntaxcheck.notstatistic"));
        }
        if (!tokenIterator.hasNext()) {
            throw new RuntimeException(Translations.translate("rules.syntaxcheck.operatorexpected"));
        }
        current = tokenIterator.next();
        parseOperator();
    }

    private void parseOperator() {
        if (!(current instanceof ComparisonOperator)) {
            throw new RuntimeException(Translations.translate("rules.syntaxcheck.operatorexpected"));
        }
        if (!tokenIterator.hasNext()) {
            throw new RuntimeException(Translations.translate("rules.syntaxcheck.numberexpected"));
        }
        current = tokenIterator.next();
        parseValue();
    }

    private void parseValue() {
        if (!(current instanceof NumberToken)) {
            throw new RuntimeException(Translations.translate("rules.syntaxcheck.numberexpected"));
        }
        // A number may end the expression; any following token must be and/or, so two clauses
        // without a connective fail with the boolean-operator message.
        if (tokenIterator.hasNext()) {
            current = tokenIterator.next();
            parseConnective();
        }
    }

    private void parseConnective() {
        if (!(current instanceof LogicalOperator)) {
            throw new RuntimeException(Translations.translate("rules.syntaxcheck.booleanoperatorexpected"));
        }
        // A trailing connective, as in a clause followed only by "and", fails here with the
        // not-statistic message.
        if (!tokenIterator.hasNext()) {
            throw new RuntimeException(Translations.translate("rules.syntaxcheck.notstatistic"));
        }
        current = tokenIterator.next();
        parseStatistic();
    }

    private List<FormulaSymbols> tokenize(String expression) {
        Scanner scanner = new Scanner(expression);
        List<FormulaSymbols> result = new ArrayList<>();
        while (scanner.hasNext()) {
            // Scanner splits on whitespace only, so operators need spaces around them: a word like
            // stat>3 stays whole and matches no operator. Lower-casing with a fixed locale makes
            // matching case-insensitive.
            String s = scanner.next().toLowerCase(Locale.ENGLISH);
            // Tested first, so a numeric word never reaches the keyword or symbol checks.
            if (NumberUtils2.isNumber(s)) {
                double d = Double.parseDouble(s);
                result.add(new NumberToken(d));
            } else if (s.equals("and")) {
                result.add(new AndOperator());
            } else if (s.equals("or")) {
                result.add(new OrOperator());
            } else if (s.equals("<")) {
                result.add(new LessThanOperator());
            } else if (s.equals(">")) {
                result.add(new GreaterThanOperator());
            } else if (s.equals("<=")) {
                result.add(new LessOrEqualOperator());
            } else if (s.equals(">=")) {
                result.add(new GreaterOrEqualOperator());
            } else if (FormulaSymbols.statisticsByAbbreviation.containsKey(s)) {
                result.add(new StatisticToken(FormulaSymbols.statisticsByAbbreviation.get(s)));
            } else if (RecentFormInput.forSymbol(s) != null) {
                result.add(new StatisticToken(RecentFormInput.forSymbol(s)));
            } else {
                throw new RuntimeException(Translations.translate("rules.syntaxcheck.invalidsymbol", s));
            }
        }
        return result;
    }

}
