/*
 * Holds a tournament buy-in amount as an immutable value, where a null amount means unknown, -1
 * means all buy-ins and 0 means a freeroll. parse and of hand back the shared constants for these
 * cases and build new instances otherwise. Ordering is by amount, with null last.
 */
package com.ixmemex.evlador.database;

import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.NumberFormats;
import com.google.common.collect.Ordering;

import java.util.Locale;
import java.util.Objects;

public class BuyIn implements Comparable {

    public static final BuyIn ALL_BUY_INS = new BuyIn(-1);
    public static final BuyIn UNKNOWN = new BuyIn(null);
    public static final BuyIn FREEROLL = new BuyIn(0);
    private final Integer amount;

    private BuyIn(Integer amount) {
        this.amount = amount;
    }

    /**
     * A null input, "-1" or any text that is not a whole number gives ALL_BUY_INS; for example
     * "abc" and "12.5" both give ALL_BUY_INS, while "0" goes through of and gives FREEROLL.
     */
    public static BuyIn parse(String raw) {
        if (raw == null || raw.equals("-1")) {
            return ALL_BUY_INS;
        }
        else if (raw.equals("unknown")) {
            return UNKNOWN;
        }
        else {
            try {
                return of(Integer.parseInt(raw));
            }
            catch (NumberFormatException e) {
                return ALL_BUY_INS;
            }
        }
    }

    public static BuyIn of(Integer integer) {
        if (integer == null) {
            return UNKNOWN;
        }
        else if (integer == 0) {
            return FREEROLL;
        }
        else {
            return new BuyIn(integer);
        }
    }

    public Integer getAmount() {
        return amount;
    }

    @Override
    public String toString() {
        Locale locale = Locale.getDefault();
        if (amount == null) {
            return Messages2.lookupMessage(locale, "filter.buyin.unknown");
        }
        else if (amount == -1) {
            return Messages2.lookupMessage(locale, "filter.buyin.allbuyins");
        }
        else if (amount == 0) {
            return "Freeroll";
        }
        else {
            // Amounts are in hundredths, so 1050 is formatted as 10.5 in the currency format.
            return NumberFormats.currencyFormat(false).format(amount / 100.0f);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BuyIn buyIn = (BuyIn) o;

        return Objects.equals(this.amount, buyIn.amount);
    }

    @Override
    public int hashCode() {
        return amount != null ? amount.hashCode() : 0;
    }

    /**
     * Unlike toString, -1 and 0 stay as "-1" and "0" here, so the key of ALL_BUY_INS is the same
     * text that parse turns back into ALL_BUY_INS.
     */
    public String toKey() {
        if (amount == null) {
            return Messages2.getMessage("filter.buyin.unknown");
        }
        else {
            return amount.toString();
        }
    }

    /**
     * Null sorts after every number, so ALL_BUY_INS (-1) comes first, then FREEROLL, then paid
     * amounts, and UNKNOWN comes last.
     */
    public int compareAmount(BuyIn o) {
        return Ordering.<Integer>natural().nullsLast().compare(this.amount, o.amount);
    }

    @Override
    public int compareTo(Object o) {
        return compareAmount((BuyIn) o);
    }

}
