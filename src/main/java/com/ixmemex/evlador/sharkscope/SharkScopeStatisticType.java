/*
 * Formats SharkScope statistic values, which arrive as strings, for display, with one formatting
 * rule for each constant.
 */
package com.ixmemex.evlador.sharkscope;

import com.ixmemex.evlador.util.NumberFormats;
import com.evlador.parser.logger.Log;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import org.apache.commons.lang3.StringEscapeUtils;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public enum SharkScopeStatisticType {

    CURRENCY {
        @Override
        public String format(String currencySign, String content) {
            if (content == null) {
                return "--";
            }
            // Magnitudes of 1000 or more are shown in thousands with a K suffix: 12345.67 becomes
            // 12.34567 before formatting, and K follows both positive and negative values.
            BigDecimal currencyValue = new BigDecimal(content);
            if (currencyValue.abs().compareTo(new BigDecimal(1000)) >= 0) {
                currencyValue = currencyValue.movePointLeft(3);
                DecimalFormat decimalFormat = NumberFormats.getPreferenceCurrencyFormat(false);
                decimalFormat.setNegativeSuffix("K");
                decimalFormat.setPositiveSuffix("K");
                return decimalFormat.format(currencyValue);
            } else {
                // Passes true to the preference currency format for magnitudes below 10, and false
                // for 10 up to but not including 1000.
                boolean isAbsoluteValueUnderTen = currencyValue.abs().compareTo(BigDecimal.TEN) < 0;
                DecimalFormat decimalFormat = NumberFormats.getPreferenceCurrencyFormat(isAbsoluteValueUnderTen);
                return decimalFormat.format(currencyValue);
            }
        }
    },
    NUMBER {
        @Override
        public String format(String currencySign, String content) {
            // A decimal point selects the two-decimal format; otherwise the text must parse as a
            // long, and a non-numeric value throws NumberFormatException.
            if (content.contains(".")) {
                return NumberFormats.twoDecimalFormat().format(new BigDecimal(content));
            } else {
                long value = Long.parseLong(content);
                return NumberFormats.dashIntegerFormat().format(value);
            }
        }
    },
    STRING {
        @Override
        public String format(String currencySign, String content) {
            // Escapes HTML special characters, then turns each newline into <br> plus a newline so
            // the text keeps its line breaks inside HTML.
            return StringEscapeUtils.escapeHtml4(content).replace("\n", "<br>\n");
        }
    },
    PERCENTAGE {
        @Override
        public String format(String currencySign, String content) {
            NumberFormat numberFormat = NumberFormats.percentFormat(true, 1);
            try {
                return numberFormat.format(new BigDecimal(content));
            } catch (NumberFormatException e) {
                Log.warning("Unable to parse SharkScope percentage value into valid number");
                return "--";
            }
        }
    },
    TIMESTAMP {
        @Override
        public String format(String currencySign, String content) {
            // Content is seconds since the epoch, multiplied by 1000 to give the milliseconds
            // DateTime expects.
            DateTime dateTime = new DateTime(Long.parseLong(content) * 1000);

            // Times older than 24 hours show only the medium date; more recent ones add the short
            // time.
            if (dateTime.isBefore(DateTime.now().minusDays(1))) {
                return dateTime.toString(DateTimeFormat.mediumDate());
            } else {
                String datePart = dateTime.toString(DateTimeFormat.mediumDate());
                String timePart = dateTime.toString(DateTimeFormat.shortTime());
                return datePart + " " + timePart;
            }
        }
    },

    ;

    public abstract String format(String currencySign, String content);

}
