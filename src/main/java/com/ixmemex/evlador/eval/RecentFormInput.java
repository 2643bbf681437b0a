package com.ixmemex.evlador.eval;

import java.util.Locale;
import java.util.function.ToDoubleFunction;

/**
 * Recent-form readings a rule can test, measured in big blinds.
 */
public enum RecentFormInput {

    /**
     * The abbreviation, lowercased, becomes a grammar symbol. It has to stay distinct from every
     * HUDStatistic abbreviation, because both go into one symbol set.
     */
    NET_BB      ("NetBB", HandEquity::netBb),
    BIG_WON_BB  ("BigWonBB", HandEquity::bigWonBb),
    BIG_LOST_BB ("BigLostBB", HandEquity::bigLostBb);

    private final String abbreviation;
    private final ToDoubleFunction<HandEquity> value;

    RecentFormInput(String abbreviation, ToDoubleFunction<HandEquity> value) {
        this.abbreviation = abbreviation;
        this.value = value;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    /** The grammar symbol — {@link #getAbbreviation()} lowercased ("BigWonBB"
     * -> {@code bigwonbb}). */
    public String symbol() {
        // Locale.ENGLISH keeps the lowercasing the same in every default locale, so symbols always
        // match the tokenizer's lowercasing.
        return getAbbreviation().toLowerCase(Locale.ENGLISH);
    }

    /** Current value; {@link HandEquity#EMPTY} is used when there is no data. */
    public double valueOf(HandEquity e) {
        // A null reading counts as HandEquity.EMPTY, so a player with no data still yields a
        // number and never throws here.
        return value.applyAsDouble(e == null ? HandEquity.EMPTY : e);
    }

    /** The input for the vocabulary symbol, or null. */
    public static RecentFormInput forSymbol(String symbol) {
        for (RecentFormInput input : values()) {
            if (input.symbol().equals(symbol)) {
                return input;
            }
        }
        // Callers must handle null, which comes back for any symbol that is not one of these
        // three.
        return null;
    }
}
