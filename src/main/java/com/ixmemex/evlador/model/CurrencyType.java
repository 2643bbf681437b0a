/*
 * Formats an amount held in hundredths for display, using a symbol currency format for real and
 * play money and a chip format for tournaments; 12345 is passed to the format as 123.45.
 */
package com.ixmemex.evlador.model;

import com.ixmemex.evlador.util.NumberFormats;

public enum CurrencyType {

    REAL_CURRENCY {
        @Override
        public String format(long amount) {
            return NumberFormats.getSymbolCurrencyFormat(false).format(amount / 100F);
        }
    },
    PLAY_MONEY {
        @Override
        public String format(long amount) {
            return NumberFormats.getSymbolCurrencyFormat(true).format(amount / 100F);
        }
    },
    TOURNAMENT_CHIPS {
        @Override
        public String format(long amount) {
            return NumberFormats.getTournamentChipFormat().format(amount / 100F);
        }
    };

    public abstract String format(long amount);

}
