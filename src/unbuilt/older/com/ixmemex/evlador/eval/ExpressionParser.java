/*
 * Checks rule expressions of the form statistic, comparison, number, optionally followed by a
 * logical operator and another such clause, and returns the tokens unchanged when they fit. The
 * constructor splits the text on whitespace into terms. parse then walks them once with a shared
 * iterator through four mutually recursive methods, each checking the current token's type and
 * advancing. The first type mismatch or premature end throws a RuntimeException with a translated
 * message, which parseExpression wraps with the expression text and checkSyntax returns as a
 * string.
 */
package com.ixmemex.evlador.eval;

import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.StringUtil;
import com.evlador.parser.parsingsupport.exceptions.ParserException;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

public final class ExpressionParser {

    private final List<Term> tokens;
    /**
     * parse consumes the iterator, so an instance validates only once; a second parse finds no
     * tokens left and reports a blank expression.
     */
    private final Iterator<Term> tokenIterator;
    private Term currentToken = null;

    public ExpressionParser(String text) {
        this.tokens = tokenize(text);
        tokenIterator = tokens.iterator();
    }

    public static List<Term> parseExpression(String expression) {
        try {
            return new ExpressionParser(expression).parse();
        } catch (Exception e) {
            throw new ParserException(MessageFormat.format("\"{0}\" is an invalid expression: {1} ", expression, e.getMessage()));
        }
    }

    /**
     * Returns an empty string when the text parses and the error message otherwise, including
     * tokenizing errors from the constructor.
     */
    public static String checkSyntax(String text) {
        try {
            new ExpressionParser(text).parse();
            return "";
        } catch (Exception e) {
            return e.getMessage();
        }
    }

    /**
     * An empty token list, from blank or whitespace-only text, is rejected here before the grammar
     * walk.
     */
    public List<Term> parse() {
        if (!tokenIterator.hasNext()) {
            throw new RuntimeException(Messages2.getMessage("rules.syntaxcheck.blankexpression"));
        }

        currentToken = tokenIterator.next();
        parseStatistic();
        return tokens;
    }

    private void parseStatistic() {
        if (currentToken instanceof StatisticTerm) {
            if (tokenIterator.hasNext()) {
                currentToken = tokenIterator.next();
                parseComparison();
            } else {
                throw new RuntimeException(Messages2.getMessage("rules.syntaxcheck.operatorexpected"));
            }
        } else {
            throw new RuntimeException(Messages2.getMessage("rules.syntaxcheck.notstatistic"));
        }
    }

    private void parseComparison() {
        if (currentToken instanceof ComparisonOperator) {
            if (tokenIterator.hasNext()) {
                currentToken = tokenIterator.next();
                parseNumber();
            } else {
                throw new RuntimeException(Messages2.getMessage("rules.syntaxcheck.numberexpected"));
            }
        } else {
            throw new RuntimeException(Messages2.getMessage("rules.syntaxcheck.operatorexpected"));
        }
    }

    /**
     * A number may end the expression: with no further token the walk stops successfully, e.g. "s
     * > 20" for a known statistic abbreviation s ends here.
     */
    private void parseNumber() {
        if (currentToken instanceof NumberLiteral) {
            if (tokenIterator.hasNext()) {
                currentToken = tokenIterator.next();
                parseBooleanOperator();
            }
        } else {
            throw new RuntimeException(Messages2.getMessage("rules.syntaxcheck.numberexpected"));
        }
    }

    /**
     * Only a LogicalOperator may follow a number, and a statistic must follow that operator. E.g.
     * "s > 20 s" fails with the boolean-operator-expected message, and a trailing operator fails
     * with the not-a-statistic message.
     */
    private void parseBooleanOperator() {
        if (currentToken instanceof LogicalOperator) {
            if (tokenIterator.hasNext()) {
                currentToken = tokenIterator.next();
                parseStatistic();
            } else {
                throw new RuntimeException(Messages2.getMessage("rules.syntaxcheck.notstatistic"));
            }
        } else {
            throw new RuntimeException(Messages2.getMessage("rules.syntaxcheck.booleanoperatorexpected"));
        }
    }

    /**
     * Tokens are whitespace-separated, so "s>20" is one token and must match a symbol whole.
     * Numbers are tested first, then the fixed keywords and operators, then statistic
     * abbreviations. Anything else stops tokenizing with an invalid-symbol message naming the
     * token.
     */
    private List<Term> tokenize(String text) {
        Scanner scanner = new Scanner(text);
        List<Term> tokens = new ArrayList<Term>();
        while (scanner.hasNext()) {
            // Lowercased with an English locale, so keywords and abbreviations match regardless of
            // input case and of the default locale's casing rules.
            String token = scanner.next().toLowerCase(Locale.ENGLISH);
            if (StringUtil.isNumeric(token)) {
                tokens.add(new NumberLiteral(Double.parseDouble(token)));
            } else if (token.equals("and")) {
                tokens.add(new AndOperator());
            } else if (token.equals("or")) {
                tokens.add(new OrOperator());
            } else if (token.equals("<")) {
                tokens.add(new LessThanOperator());
            } else if (token.equals(">")) {
                tokens.add(new GreaterThanOperator());
            } else if (token.equals("<=")) {
                tokens.add(new LessOrEqualOperator());
            } else if (token.equals(">=")) {
                tokens.add(new GreaterOrEqualOperator());
            } else if (Term.statisticsByAbbreviation.containsKey(token)) {
                tokens.add(new StatisticTerm(Term.statisticsByAbbreviation.get(token)));
            } else {
                throw new RuntimeException(Messages2.getMessage("rules.syntaxcheck.invalidsymbol", token));
            }
        }
        return tokens;
    }
}
