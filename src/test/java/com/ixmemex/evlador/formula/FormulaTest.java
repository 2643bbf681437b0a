/*
 * Checks parsing and evaluation of formulas against a small resolver. A parsed formula yields the
 * names it uses, a scale worked out from their scales, and a number computed with the usual
 * precedence; unknown names, unbalanced brackets and blank text fail at parse time.
 */
package com.ixmemex.evlador.formula;

import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The arithmetic of custom statistics: precedence, the scale of the result, and the failures a
 * user's formula can run into.
 */
class FormulaTest {

    /**
     * Knows only VPIP, HANDS and TAKE, and any other name parses to null, as FOLDS does below.
     * TAKE has money scale and the others plain numbers.
     */
    private static final ValueResolver<String> COUNTS = new ValueResolver<>() {
        @Override
        public String parse(String name) {
            return Set.of("VPIP", "HANDS", "TAKE").contains(name) ? name : null;
        }

        @Override
        public Scale scaleOf(String value) {
            return value.equals("TAKE") ? Scale.MONEY : Scale.NUMBER;
        }
    };

    @Test
    void evaluatesWithPrecedenceAndWorksOutTheScale() {
        // Operators of equal precedence go left to right: 100 * 25 = 2500, then 2500 / 200 = 12.5.
        // A number over a number is expected to be dimensionless, and money over a constant stays
        // money.
        Formula<String> ratio = Formula.parse("100 * VPIP / HANDS", COUNTS);
        assertEquals(12.5, ratio.evaluate(Map.of("VPIP", 25d, "HANDS", 200d)), 1e-9);
        assertEquals(Set.of("VPIP", "HANDS"), ratio.getVariables());
        assertEquals(Scale.DIMENSIONLESS, ratio.getScale());
        assertEquals(Scale.MONEY, Formula.parse("TAKE / 100", COUNTS).getScale());

        assertEquals(-6, Formula.parse("-(1 + 2) * 4 / 2", COUNTS).evaluate(Map.of()), 1e-9);
        assertEquals(14, Formula.parse("2 + 3 * 4", COUNTS).evaluate(Map.of()), 1e-9);
    }

    @Test
    void badInputIsRefusedAndMissingValuesGiveNoNumber() {
        // A missing value gives NaN, not an error, while a zero divisor throws.
        assertTrue(Double.isNaN(Formula.parse("VPIP / HANDS", COUNTS).evaluate(Map.of("HANDS", 10d))));
        assertThrows(ArithmeticException.class, () -> Formula.parse("VPIP / HANDS", COUNTS).evaluate(Map.of("VPIP", 1d, "HANDS", 0d)));
        assertThrows(FormulaException.class, () -> Formula.parse("VPIP / FOLDS", COUNTS));
        assertThrows(FormulaException.class, () -> Formula.parse("(VPIP + 1", COUNTS));
        assertThrows(FormulaException.class, () -> Formula.parse(" ", COUNTS));
    }
}
