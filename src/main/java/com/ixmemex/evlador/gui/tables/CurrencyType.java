/*
 * Formats amounts stored in hundredths per currency kind, for example 12345 becomes 123.45 before
 * formatting; real and play money use the currency format with its flag false or true, tournament
 * chips another formatter.
 */
package com.ixmemex.evlador.gui.tables;

import com.ixmemex.evlador.util.NumberFormats;

public enum CurrencyType {
    REAL_CURRENCY {
        @Override
        public String format(long value) {
            return NumberFormats.currencyFormat(false).format(value / 100.0f);
        }
    },
    PLAY_MONEY {
        @Override
        public String format(long value) {
            return NumberFormats.currencyFormat(true).format(value / 100.0f);
        }
    },
    TOURNAMENT_CHIPS {
        @Override
        public String format(long value) {
            return NumberFormats.trumpFormat().format(value / 100.0f);
        }
    };

    public abstract String format(long value);
}
