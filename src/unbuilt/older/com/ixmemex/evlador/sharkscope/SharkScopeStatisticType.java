/*
 * Formats SharkScope statistic values, received as strings, for display, with one rule per
 * constant behind the abstract format method. Currency abbreviates thousands with a K suffix.
 * Numbers switch between two decimals and an abbreviated count. Strings are HTML-escaped,
 * percentages fall back to "--" on unparsable input, and timestamps show a time only when recent.
 */
package com.ixmemex.evlador.sharkscope;

import com.ixmemex.evlador.util.NumberFormats;
import com.evlador.parser.logger.Log;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import org.apache.commons.lang3.StringEscapeUtils;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public enum SharkScopeStatisticType {

    CURRENCY {
        @Override
        public String format(String attributeName, String attributeValue) {
            // Only CURRENCY handles a null value, showing "--".
            if (attributeValue == null) {
                return "--";
            } else {
                BigDecimal value = new BigDecimal(attributeValue);
                // From 1000 upward in magnitude, of either sign, the value is shown in thousands.
                if (value.abs().compareTo(new BigDecimal(1000)) >= 0) {
                    DecimalFormat format = NumberFormats.preferredCurrencyFormat(false);
                    // Replacing both suffixes puts K after every result, negative ones included.
                    format.setNegativeSuffix("K");
                    format.setPositiveSuffix("K");
                    // The quotient keeps the input's scale, rounded half up: "12345" gives 12 and
                    // "12345.67" gives 12.35.
                    return format.format(value.divide(new BigDecimal(1000), RoundingMode.HALF_UP));
                }
                // The boolean passed is true only for magnitudes below ten.
                return NumberFormats.preferredCurrencyFormat(value.abs().compareTo(BigDecimal.TEN) < 0).format(value);
            }
        }
    },
    NUMBER {
        @Override
        public String format(String attributeName, String attributeValue) {
            // A decimal point decides the branch: "3.14159" gets two decimals, while "15000" goes
            // to abbreviateCount as a long.
            if (attributeValue.contains(".")) {
                return NumberFormats.twoDecimalFormat().format(new BigDecimal(attributeValue));
            } else {
                return NumberFormats.abbreviateCount(Long.parseLong(attributeValue));
            }
        }
    },
    STRING {
        @Override
        public String format(String attributeName, String attributeValue) {
            // Escaping first, then turning each newline into a br tag, lets an HTML component show
            // the line breaks without interpreting markup in the text; "a<b\nc" becomes
            // "a&lt;b<br>\nc".
            return StringEscapeUtils.escapeHtml4(attributeValue).replace("\n", "<br>\n");
        }
    },
    PERCENTAGE {
        @Override
        public String format(String attributeName, String attributeValue) {
            NumberFormat percentFormat = NumberFormats.percentFormat(true, 1);
            try {
                // new BigDecimal throws NumberFormatException for non-numeric text, which the
                // catch below turns into "--".
                return percentFormat.format(new BigDecimal(attributeValue));
            } catch (NumberFormatException e) {
                Log.warning("Unable to parse SharkScope percentage value into valid number");
                return "--";
            }
        }
    },
    TIMESTAMP {
        @Override
        public String format(String attributeName, String attributeValue) {
            // The value is seconds since the epoch, multiplied by 1000 for milliseconds.
            DateTime dateTime = new DateTime(Long.parseLong(attributeValue) * 1000);
            // Values older than 24 hours show only the date; anything newer, including future
            // times, also shows the short time.
            if (dateTime.isBefore(DateTime.now().minusDays(1))) {
                return dateTime.toString(DateTimeFormat.mediumDate());
            } else {
                return dateTime.toString(DateTimeFormat.mediumDate()) + " " + dateTime.toString(DateTimeFormat.shortTime());
            }
        }
    };

    public abstract String format(String attributeName, String attributeValue);
}
