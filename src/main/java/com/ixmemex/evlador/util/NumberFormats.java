/*
 * Builds java.text formats for currency, tournament chips, integers, percentages and fixed
 * decimals, plus a compact "K" abbreviation for counts. Each factory starts from a fresh
 * default-locale DecimalFormat and overrides only what it needs: affixes, fraction digits, or the
 * infinity and NaN symbols. Because every call returns a new object, each caller owns its format,
 * which matters since DecimalFormat keeps mutable state. The currency factories read the stored
 * currency symbol from Preferences at call time. The later methods are aliases that each delegate
 * to one of these factories.
 */
package com.ixmemex.evlador.util;

import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;

public class NumberFormats {

    /**
     * Uses the fixed symbol "P" when showP is set, otherwise the user's stored currency symbol.
     */
    public static NumberFormat getSymbolCurrencyFormat(boolean showP) {
        String currencySymbol;
        if (showP) {
            currencySymbol = "P";
        } else {
            // Read on every call, so a changed preference shows up in the next format built.
            currencySymbol = Preferences.getString(UserDefaults.CURRENCY_SYMBOL);
        }
        return getCurrencyFormat(currencySymbol);
    }

    /**
     * Starts from the locale's currency format but replaces both prefixes and suffixes, so the
     * locale's own symbol never appears; -3.5 prints as "-$3.50" with "$".
     */
    public static NumberFormat getCurrencyFormat(String currencySymbol) {
        // Grouping and rounding still come from the default locale; only the affixes and fraction
        // digits are replaced below.
        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getCurrencyInstance();
        // Negative affixes are set explicitly; otherwise negatives would keep the locale's own
        // negative pattern and symbol.
        decimalFormat.setNegativePrefix("-" + currencySymbol);
        decimalFormat.setNegativeSuffix("");
        decimalFormat.setPositivePrefix(currencySymbol);
        decimalFormat.setPositiveSuffix("");
        // With exactly two digits, 3 prints as "$3.00" and 3.456 rounds to "$3.46".
        decimalFormat.setMinimumFractionDigits(2);
        decimalFormat.setMaximumFractionDigits(2);
        return decimalFormat;
    }

    public static DecimalFormat getPreferenceCurrencyFormat(boolean includeDecimalPoint) {
        // Uses the same affix setup as getCurrencyFormat, but the symbol always comes from the
        // stored preference.
        String currencySymbol = Preferences.getString(UserDefaults.CURRENCY_SYMBOL);

        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getCurrencyInstance();
        decimalFormat.setNegativePrefix("-" + currencySymbol);
        decimalFormat.setNegativeSuffix("");
        decimalFormat.setPositivePrefix(currencySymbol);
        decimalFormat.setPositiveSuffix("");
        // With no decimal point, 12.5 rounds to whole units using DecimalFormat's default
        // half-even rounding, giving "$12".
        decimalFormat.setMinimumFractionDigits(includeDecimalPoint ? 2 : 0);
        decimalFormat.setMaximumFractionDigits(includeDecimalPoint ? 2 : 0);
        return decimalFormat;
    }

    /**
     * Tournament chips print with a T prefix and no fraction, e.g. 1500 as "T1,500".
     */
    public static NumberFormat getTournamentChipFormat() {
        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getCurrencyInstance();
        decimalFormat.setNegativePrefix("-T");
        decimalFormat.setNegativeSuffix("");
        decimalFormat.setPositivePrefix("T");
        decimalFormat.setPositiveSuffix("");
        // Lowering the maximum to 0 also lowers the currency instance's minimum, so no decimal
        // point ever appears.
        decimalFormat.setMaximumFractionDigits(0);
        return decimalFormat;
    }

    /**
     * Infinity and NaN print as "--", so division by zero shows a dash instead of the infinity
     * sign or NaN.
     */
    public static NumberFormat getIntegerDashFormat() {
        // The integer instance rounds fractions half-even: 2.5 prints "2" and 3.5 prints "4".
        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getIntegerInstance();
        DecimalFormatSymbols decimalFormatSymbols = decimalFormat.getDecimalFormatSymbols();
        decimalFormatSymbols.setInfinity("--");
        decimalFormatSymbols.setNaN("--");
        // getDecimalFormatSymbols returns a copy, so the changed symbols only take effect once set
        // back here.
        decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);
        return decimalFormat;
    }

    /**
     * The value is printed as given, not multiplied by 100, so the caller passes 45 to get "45%".
     */
    public static NumberFormat getIntegerPercentFormat(boolean includePercentSymbol) {
        DecimalFormat percentFormat = (DecimalFormat) NumberFormat.getIntegerInstance();
        if (includePercentSymbol) {
            // Both suffixes are set so negatives also carry the symbol: -5 prints "-5%".
            percentFormat.setPositiveSuffix("%");
            percentFormat.setNegativeSuffix("%");
        }
        DecimalFormatSymbols decimalFormatSymbols = percentFormat.getDecimalFormatSymbols();
        decimalFormatSymbols.setInfinity("--");
        decimalFormatSymbols.setNaN("--");
        percentFormat.setDecimalFormatSymbols(decimalFormatSymbols);
        return percentFormat;
    }

    @SuppressWarnings("UnusedDeclaration")
    public static NumberFormat getTwoDecimalPercentFormat(boolean includePercentSymbol) {
        return getPercentFormat(includePercentSymbol, 2);
    }

    public static NumberFormat getPercentFormat(boolean includePercentSymbol, int decimalPlaces) {
        // An integer instance with the suffix added by hand, so like getIntegerPercentFormat it
        // does no scaling by 100.
        DecimalFormat percentFormat = (DecimalFormat) NumberFormat.getIntegerInstance();
        if (includePercentSymbol) {
            percentFormat.setPositiveSuffix("%");
            percentFormat.setNegativeSuffix("%");
        }
        // With decimalPlaces 1, 12.34 prints "12.3%" and 12 prints "12.0%".
        percentFormat.setMaximumFractionDigits(decimalPlaces);
        percentFormat.setMinimumFractionDigits(decimalPlaces);
        DecimalFormatSymbols decimalFormatSymbols = percentFormat.getDecimalFormatSymbols();
        decimalFormatSymbols.setInfinity("--");
        decimalFormatSymbols.setNaN("--");
        percentFormat.setDecimalFormatSymbols(decimalFormatSymbols);
        return percentFormat;
    }

    public static NumberFormat getTwoDecimalNumberFormat() {
        return getNumberFormat(2);
    }

    public static NumberFormat getNumberFormat(int decimalPlaces) {
        // Grouping from the number instance stays, so getNumberFormat(2) prints 1234.5 as
        // "1,234.50" in an English locale.
        DecimalFormat numberFormat = (DecimalFormat) NumberFormat.getNumberInstance();
        numberFormat.setMaximumFractionDigits(decimalPlaces);
        numberFormat.setMinimumFractionDigits(decimalPlaces);
        DecimalFormatSymbols decimalFormatSymbols = numberFormat.getDecimalFormatSymbols();
        decimalFormatSymbols.setInfinity("--");
        decimalFormatSymbols.setNaN("--");
        numberFormat.setDecimalFormatSymbols(decimalFormatSymbols);
        return numberFormat;
    }

    /**
     * Above 10000, integer division truncates: 15999 becomes "15K". Between 1001 and 10000, one
     * decimal is kept by flooring: 1999 becomes "1.9K", 10000 becomes "10.0K".
     */
    public static String abbreviateNumber(long number) {
        if (number > 10000) {
            // Dividing first and then formatting with grouping turns 1234567 into 1234 and then
            // into "1,234K".
            return getIntegerDashFormat().format(number / 1000) + "K";
        } else if (number > 1000) {
            NumberFormat twoDecimalNumberFormat = NumberFormat.getNumberInstance();
            // Fixing exactly one fraction digit makes 2000 print as "2.0K" rather than "2K".
            twoDecimalNumberFormat.setMaximumFractionDigits(1);
            twoDecimalNumberFormat.setMinimumFractionDigits(1);
            BigDecimal bigDecimal = BigDecimal.valueOf(number);
            // FLOOR keeps the shown value from rounding up, so 9999 shows "9.9K" not "10.0K".
            BigDecimal bigDecimal2 = bigDecimal.divide(BigDecimal.valueOf(1000), 1, RoundingMode.FLOOR);
            // The floored value survives the conversion to double, so 1999 becomes 1.9 and prints
            // as "1.9K".
            return twoDecimalNumberFormat.format(bigDecimal2.doubleValue()) + "K";
        } else {
            // Values up to 1000, including zero and negatives, print in full: 1000 gives "1,000"
            // and -50000 gives "-50,000".
            return getIntegerDashFormat().format(number);
        }
    }

    // The names the older screens use for the same formats.

    public static DecimalFormat currencyFormat(boolean useDollarByDefault) {
        // The cast holds because getSymbolCurrencyFormat returns getCurrencyFormat's
        // DecimalFormat. Passing true selects the fixed "P" symbol, and false selects the stored
        // preference.
        return (DecimalFormat) getSymbolCurrencyFormat(useDollarByDefault);
    }

    public static NumberFormat currencyFormatForSymbol(String symbol) {
        return getCurrencyFormat(symbol);
    }

    public static DecimalFormat preferredCurrencyFormat(boolean displayCents) {
        return getPreferenceCurrencyFormat(displayCents);
    }

    public static NumberFormat trumpFormat() {
        return getTournamentChipFormat();
    }

    public static NumberFormat dashIntegerFormat() {
        return getIntegerDashFormat();
    }

    public static NumberFormat optionalPercentFormat(boolean usePercentSymbol) {
        return getIntegerPercentFormat(usePercentSymbol);
    }

    public static NumberFormat twoDecimalPercentFormat(boolean usePercentSymbol) {
        return getTwoDecimalPercentFormat(usePercentSymbol);
    }

    /**
     * This two-argument overload takes a decimal count, while the one-argument percentFormat
     * always gives whole percentages.
     */
    public static NumberFormat percentFormat(boolean usePercentSymbol, int decimals) {
        return getPercentFormat(usePercentSymbol, decimals);
    }

    public static NumberFormat twoDecimalFormat() {
        return getTwoDecimalNumberFormat();
    }

    public static NumberFormat fixedDecimalFormat(int decimals) {
        return getNumberFormat(decimals);
    }

    /**
     * Returns abbreviated text rather than a format, so 2500 becomes "2.5K".
     */
    public static String abbreviateCount(long numHands) {
        return abbreviateNumber(numHands);
    }

    public static String formatCount(long count) {
        return abbreviateNumber(count);
    }

    public static NumberFormat decimalFormat() {
        return getTwoDecimalNumberFormat();
    }

    public static NumberFormat getDecimalFormat(int decimals) {
        return getNumberFormat(decimals);
    }

    /**
     * countFormat, integerFormat, getIntegerFormat, integerDash and defaultFormat all return the
     * same kind of dash-for-infinity integer format.
     */
    public static NumberFormat countFormat() {
        return getIntegerDashFormat();
    }

    public static NumberFormat integerFormat() {
        return getIntegerDashFormat();
    }

    public static NumberFormat getIntegerFormat() {
        return getIntegerDashFormat();
    }

    public static NumberFormat integerDash() {
        return getIntegerDashFormat();
    }

    public static NumberFormat defaultFormat() {
        return getIntegerDashFormat();
    }

    /**
     * Like currencyFormat, true selects "P"; only the return type here is the wider NumberFormat.
     */
    public static NumberFormat getMoneyFormat(boolean showP) {
        return getSymbolCurrencyFormat(showP);
    }

    public static NumberFormat createDisplayFormat(boolean showP) {
        return getSymbolCurrencyFormat(showP);
    }

    public static NumberFormat percentFormat(boolean usePercentSymbol) {
        return getIntegerPercentFormat(usePercentSymbol);
    }

    /**
     * This overload shares its name with the two-argument factory but always formats with zero
     * decimals.
     */
    public static NumberFormat getPercentFormat(boolean usePercentSymbol) {
        return getIntegerPercentFormat(usePercentSymbol);
    }

    /**
     * Returns a grouped, two-decimal format, the same as decimalFormat and twoDecimalFormat.
     */
    public static NumberFormat createEditFormat() {
        return getTwoDecimalNumberFormat();
    }
}
