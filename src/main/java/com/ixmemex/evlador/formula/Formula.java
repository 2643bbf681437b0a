/*
 * Parses arithmetic text into an immutable tree of nodes, collects the variables it names and
 * works out the result's scale once, at parse time. Parser reads by recursive descent: expression
 * handles + and -, term handles * and /, and factor handles signs, brackets, numbers and names,
 * all sharing one position index. Each name goes through the ValueResolver, which maps it to a
 * variable and gives its scale. The finished tree is evaluated against a map of variable values
 * and printed back by describe or toString.
 */
package com.ixmemex.evlador.formula;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * An arithmetic formula over named variables: numbers, variables, + - * /, unary minus and
 * brackets. Variable names are words of letters, digits and underscores; the resolver turns each
 * into the variable it stands for and tells its scale.
 *
 * @param <V> what a variable refers to
 */
public final class Formula<V> {

    /** How a formula was written: before version 9, or with version 9 enabled. Both read the same grammar. */
    public enum FormulaParseMode {
        LEGACY, V9
    }

    private final Node<V> root;
    private final Set<V> variables;
    private final Scale scale;

    private Formula(Node<V> root, Set<V> variables, Scale scale) {
        this.root = root;
        this.variables = variables;
        this.scale = scale;
    }

    public static <V> Formula<V> parse(String text, ValueResolver<V> resolver) {
        return parse(text, resolver, FormulaParseMode.V9);
    }

    /**
     * @throws FormulaException when the text is not a formula or names an unknown variable
     */
    public static <V> Formula<V> parse(String text, ValueResolver<V> resolver, FormulaParseMode mode) {
        // Null or whitespace-only text fails here, before the parser could report an unexpected
        // end.
        if (text == null || text.isBlank()) {
            throw new FormulaException("Empty formula");
        }
        Parser<V> parser = new Parser<>(text, resolver);
        Node<V> root = parser.expression();
        // Trailing spaces are allowed, but any other leftover character fails: "a b" stops after a
        // and reports "Unexpected 'b' at position 3", positions counting from 1.
        parser.skipSpaces();
        if (parser.pos < text.length()) {
            throw new FormulaException("Unexpected '" + text.charAt(parser.pos) + "' at position " + (parser.pos + 1));
        }
        // The variable set is a read-only view holding each variable once, in order of first use.
        return new Formula<>(root, Collections.unmodifiableSet(parser.variables), root.scale());
    }

    public Set<V> getVariables() {
        return variables;
    }

    /** The scale of the formula's value, worked out from the scales of its variables. */
    public Scale getScale() {
        return scale;
    }

    /**
     * A variable missing from the map makes the result NaN.
     *
     * @throws ArithmeticException on a division by zero
     */
    public double evaluate(Map<V, Double> values) {
        return root.evaluate(values);
    }

    /** The formula written out in a canonical form, with a bracket around each operation. */
    public Optional<String> describe() {
        return Optional.of(root.describe(true));
    }

    @Override
    public String toString() {
        return root.describe(true);
    }

    private interface Node<V> {
        double evaluate(Map<V, Double> values);

        Scale scale();

        String describe(boolean top);
    }

    private record Number<V>(double value, String text) implements Node<V> {
        public double evaluate(Map<V, Double> values) {
            return value;
        }

        public Scale scale() {
            return Scale.DIMENSIONLESS;
        }

        public String describe(boolean top) {
            return text;
        }
    }

    private record Variable<V>(V variable, String name, Scale scale) implements Node<V> {
        public double evaluate(Map<V, Double> values) {
            Double value = values.get(variable);
            // A missing key gives NaN instead of an exception, and NaN then carries through every
            // later arithmetic step.
            return value == null ? Double.NaN : value;
        }

        public String describe(boolean top) {
            return name;
        }
    }

    private record Negation<V>(Node<V> operand) implements Node<V> {
        public double evaluate(Map<V, Double> values) {
            return -operand.evaluate(values);
        }

        public Scale scale() {
            return operand.scale();
        }

        public String describe(boolean top) {
            // The operand is printed as non-top, so an operation under the minus keeps its
            // brackets, as in "-(a + b)".
            return "-" + operand.describe(false);
        }
    }

    private record Operation<V>(char operator, Node<V> left, Node<V> right) implements Node<V> {
        public double evaluate(Map<V, Double> values) {
            double a = left.evaluate(values);
            double b = right.evaluate(values);
            switch (operator) {
                case '+':
                    return a + b;
                case '-':
                    return a - b;
                case '*':
                    return a * b;
                default:
                    // Both sides are already evaluated; only the divisor is checked, 0.0 and -0.0
                    // both throw, and a NaN divisor passes and gives NaN.
                    if (b == 0) {
                        throw new ArithmeticException("Division by zero");
                    }
                    return a / b;
            }
        }

        /**
         * Sums keep a shared scale; a product or quotient with a plain number keeps the other
         * side's scale, and a quotient of two like scales is a plain ratio.
         */
        public Scale scale() {
            // With x and y of one non-plain scale: x + 2 keeps x's scale, 2 - x takes x's scale, x
            // / y gives DIMENSIONLESS, and x * y gives NUMBER, as does x + y when their scales
            // differ.
            Scale a = left.scale();
            Scale b = right.scale();
            switch (operator) {
                case '+':
                case '-':
                    if (a == b || b == Scale.DIMENSIONLESS) {
                        return a;
                    }
                    return a == Scale.DIMENSIONLESS ? b : Scale.NUMBER;
                case '*':
                    if (b == Scale.DIMENSIONLESS) {
                        return a;
                    }
                    return a == Scale.DIMENSIONLESS ? b : Scale.NUMBER;
                default:
                    if (b == Scale.DIMENSIONLESS) {
                        return a;
                    }
                    return a == b ? Scale.DIMENSIONLESS : Scale.NUMBER;
            }
        }

        public String describe(boolean top) {
            // Both sides print as non-top and so get brackets when they are operations: a - b - c
            // parses as (a - b) - c and prints as "(a - b) - c".
            String text = left.describe(false) + " " + operator + " " + right.describe(false);
            return top ? text : "(" + text + ")";
        }
    }

    private static final class Parser<V> {
        private final String text;
        private final ValueResolver<V> resolver;
        private final Set<V> variables = new LinkedHashSet<>();
        private int pos;

        Parser(String text, ValueResolver<V> resolver) {
            this.text = text;
            this.resolver = resolver;
        }

        Node<V> expression() {
            // Looping rather than recursing on the right makes + and - left-associative: 1 - 2 - 3
            // is (1 - 2) - 3 = -4.
            Node<V> node = term();
            while (peek() == '+' || peek() == '-') {
                char operator = text.charAt(pos++);
                node = new Operation<>(operator, node, term());
            }
            return node;
        }

        Node<V> term() {
            // Each operand comes from factor, so * and / bind tighter than + and -: 1 + 2 * 3 is 1
            // + (2 * 3).
            Node<V> node = factor();
            while (peek() == '*' || peek() == '/') {
                char operator = text.charAt(pos++);
                node = new Operation<>(operator, node, factor());
            }
            return node;
        }

        Node<V> factor() {
            char c = peek();
            // A leading minus applies only to the next factor: -2 * 3 is (-2) * 3, and --x is
            // accepted.
            if (c == '-') {
                pos++;
                return new Negation<>(factor());
            }
            if (c == '+') {
                pos++;
                return factor();
            }
            if (c == '(') {
                pos++;
                Node<V> inner = expression();
                if (peek() != ')') {
                    throw new FormulaException("Missing ')' at position " + (pos + 1));
                }
                pos++;
                return inner;
            }
            // Digits and dots are gathered greedily and checked by Double.parseDouble, so "1.2.3"
            // or a lone "." is a bad number, and "2e5" stops at e, which then fails as unexpected.
            if (Character.isDigit(c) || c == '.') {
                int start = pos;
                while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) {
                    pos++;
                }
                String number = text.substring(start, pos);
                try {
                    return new Number<>(Double.parseDouble(number), number);
                } catch (NumberFormatException e) {
                    throw new FormulaException("Bad number '" + number + "'");
                }
            }
            // A name starts with a letter or underscore and may then hold digits, so x1 is one
            // name while 1x is the number 1 followed by an error.
            if (Character.isLetter(c) || c == '_') {
                int start = pos;
                while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_')) {
                    pos++;
                }
                String name = text.substring(start, pos);
                // A null from the resolver marks an unknown name; only resolved variables enter
                // the set.
                V variable = resolver.parse(name);
                if (variable == null) {
                    throw new FormulaException("Unknown variable '" + name + "'");
                }
                variables.add(variable);
                return new Variable<>(variable, name, resolver.scaleOf(variable));
            }
            // peek returns 0 at the end of the text, so "1 +" ends here as an unexpected end.
            if (c == 0) {
                throw new FormulaException("Unexpected end of formula");
            }
            throw new FormulaException("Unexpected '" + c + "' at position " + (pos + 1));
        }

        char peek() {
            skipSpaces();
            return pos < text.length() ? text.charAt(pos) : 0;
        }

        void skipSpaces() {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
                pos++;
            }
        }
    }
}
