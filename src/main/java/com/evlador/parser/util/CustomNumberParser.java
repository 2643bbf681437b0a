/*
 * Turns money text such as "$1,234.50" into a whole number of cents, judging which mark is decimal
 * by the digits after the last separator.
 */
package com.evlador.parser.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Reads a money amount written with either decimal mark into cents.
 */
public final class CustomNumberParser {

    private CustomNumberParser() {
    }

    /**
     * The last '.' or ',' is the decimal mark when one to two digits follow it; other marks group
     * thousands. E.g. "1,234.5" and "1.234,50" give 123450, "1,234" gives 123400. Signs and digits
     * are kept, anything else is dropped.
     */
    public static long parse(String text) {
        String number = text.replaceAll("[^0-9.,-]", "");
        int mark = Math.max(number.lastIndexOf('.'), number.lastIndexOf(','));
        // Three or more digits after the last mark make every mark a grouping mark, so "12.345"
        // gives 1234500; with no mark the first branch is skipped and "5" gives 500.
        int decimals = number.length() - mark - 1;
        String plain;
        if (mark >= 0 && decimals >= 1 && decimals <= 2) {
            plain = number.substring(0, mark).replaceAll("[.,]", "") + "." + number.substring(mark + 1);
        } else {
            plain = number.replaceAll("[.,]", "");
        }
        // Text with no digits makes BigDecimal throw NumberFormatException, and an amount past the
        // long range throws ArithmeticException.
        return new BigDecimal(plain).movePointRight(2).setScale(0, RoundingMode.HALF_UP).longValueExact();
    }
}
