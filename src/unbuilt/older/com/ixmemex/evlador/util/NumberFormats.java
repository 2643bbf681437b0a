/*
 * Factory methods for the NumberFormat objects used to display money, percentages, fixed decimals
 * and counts. Each call builds a new format from the default locale's instance and then overrides
 * prefixes, suffixes, fraction digits or the NaN and infinity symbols. Grouping and decimal
 * separators therefore follow the locale, while signs and symbols follow these settings. Money
 * formats take their symbol from the CURRENCY_SYMBOL preference unless one is given.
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

    public static NumberFormat currencyFormat(boolean useDollarByDefault) {
        final String currencySymbol;
        if (useDollarByDefault) {
            // When the flag is true, the fixed symbol P replaces the preference value.
            currencySymbol = "P";
        } else {
            currencySymbol = Preferences.getString(UserDefaults.CURRENCY_SYMBOL);
        }
        return currencyFormatForSymbol(currencySymbol);
    }

    public static NumberFormat currencyFormatForSymbol(String symbol) {
        DecimalFormat usMoneyFormat = (DecimalFormat) NumberFormat.getCurrencyInstance();
        // Setting all four affixes puts the minus sign before the symbol, so -3.5 with symbol $
        // prints as -$3.50, with separators from the locale.
        usMoneyFormat.setNegativePrefix("-" + symbol);
        usMoneyFormat.setNegativeSuffix("");
        usMoneyFormat.setPositivePrefix(symbol);
        usMoneyFormat.setPositiveSuffix("");
        usMoneyFormat.setMinimumFractionDigits(2);
        usMoneyFormat.setMaximumFractionDigits(2);
        return usMoneyFormat;
    }

    public static DecimalFormat preferredCurrencyFormat(boolean displayCents) {
        String currencySymbol = Preferences.getString(UserDefaults.CURRENCY_SYMBOL);
        DecimalFormat usMoneyFormat = (DecimalFormat) NumberFormat.getCurrencyInstance();
        usMoneyFormat.setNegativePrefix("-" + currencySymbol);
        usMoneyFormat.setNegativeSuffix("");
        usMoneyFormat.setPositivePrefix(currencySymbol);
        usMoneyFormat.setPositiveSuffix("");
        // Without cents, rounding uses DecimalFormat's default half-even mode, so with symbol $
        // the value 2.5 prints as $2 and 3.5 prints as $4.
        usMoneyFormat.setMinimumFractionDigits(displayCents ? 2 : 0);
        usMoneyFormat.setMaximumFractionDigits(displayCents ? 2 : 0);
        return usMoneyFormat;
    }

    public static NumberFormat trumpFormat() {
        DecimalFormat usMoneyFormat = (DecimalFormat) NumberFormat.getCurrencyInstance();
        usMoneyFormat.setNegativePrefix("-T");
        usMoneyFormat.setNegativeSuffix("");
        usMoneyFormat.setPositivePrefix("T");
        usMoneyFormat.setPositiveSuffix("");
        // Lowering the maximum also lowers the minimum, so 1234.6 prints as T1,235 in a US-style
        // locale.
        usMoneyFormat.setMaximumFractionDigits(0);
        return usMoneyFormat;
    }

    public static NumberFormat dashIntegerFormat() {
        // An integer instance rounds to whole numbers, and NaN and infinity print as -- instead of
        // their usual symbols.
        DecimalFormat f = (DecimalFormat) NumberFormat.getIntegerInstance();
        DecimalFormatSymbols decimalFormatSymbols = f.getDecimalFormatSymbols();
        String s = "--";
        decimalFormatSymbols.setInfinity(s);
        decimalFormatSymbols.setNaN(s);
        f.setDecimalFormatSymbols(decimalFormatSymbols);
        return f;
    }

    public static NumberFormat optionalPercentFormat(boolean usePercentSymbol) {
        DecimalFormat f = (DecimalFormat) NumberFormat.getIntegerInstance();
        if (usePercentSymbol) {
            // The value is not multiplied by 100, so 12.4 prints as 12% and -3 prints as -3%.
            f.setPositiveSuffix("%");
            f.setNegativeSuffix("%");
        }
        DecimalFormatSymbols decimalFormatSymbols = f.getDecimalFormatSymbols();
        String s = "--";
        decimalFormatSymbols.setInfinity(s);
        decimalFormatSymbols.setNaN(s);
        f.setDecimalFormatSymbols(decimalFormatSymbols);
        return f;
    }

    public static NumberFormat twoDecimalPercentFormat(boolean usePercentSymbol) {
        return percentFormat(usePercentSymbol, 2);
    }

    public static NumberFormat percentFormat(boolean usePercentSymbol, int decimals) {
        DecimalFormat f = (DecimalFormat) NumberFormat.getIntegerInstance();
        if (usePercentSymbol) {
            f.setPositiveSuffix("%");
            f.setNegativeSuffix("%");
        }
        // Fraction digits are fixed, so 12.5 with two decimals and the percent symbol prints as
        // 12.50%.
        f.setMaximumFractionDigits(decimals);
        f.setMinimumFractionDigits(decimals);
        DecimalFormatSymbols decimalFormatSymbols = f.getDecimalFormatSymbols();
        String s = "--";
        decimalFormatSymbols.setInfinity(s);
        decimalFormatSymbols.setNaN(s);
        f.setDecimalFormatSymbols(decimalFormatSymbols);
        return f;
    }

    public static NumberFormat twoDecimalFormat() {
        return fixedDecimalFormat(2);
    }

    public static NumberFormat fixedDecimalFormat(int decimals) {
        // Unlike the percent formats, this starts from a general number instance, with the same --
        // for NaN and infinity.
        DecimalFormat f = (DecimalFormat) NumberFormat.getNumberInstance();
        f.setMaximumFractionDigits(decimals);
        f.setMinimumFractionDigits(decimals);
        DecimalFormatSymbols decimalFormatSymbols = f.getDecimalFormatSymbols();
        String s = "--";
        decimalFormatSymbols.setInfinity(s);
        decimalFormatSymbols.setNaN(s);
        f.setDecimalFormatSymbols(decimalFormatSymbols);
        return f;
    }

    public static String abbreviateCount(long numHands) {
        // Above 10,000 the count is divided as a long, which drops the hundreds, so 15,999 shows
        // as 15K.
        if (numHands > 10000) {
            return NumberFormats.dashIntegerFormat().format(numHands / 1000) + "K";
        } else if (numHands > 1000) {
            NumberFormat numberFormat = NumberFormat.getNumberInstance();
            numberFormat.setMaximumFractionDigits(1);
            numberFormat.setMinimumFractionDigits(1);
            // Between 1,001 and 10,000 the value is floored to one decimal, so 2,470 gives 2.4K
            // and 10,000 gives 10.0K. Counts of 1,000 and below, negatives included, print in
            // full.
            return numberFormat.format(BigDecimal.valueOf(numHands).divide(BigDecimal.valueOf(1000), 1, RoundingMode.FLOOR).doubleValue()) + "K";
        } else {
            return NumberFormats.dashIntegerFormat().format(numHands);
        }
    }

}
