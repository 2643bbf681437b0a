/*
 * Models a tournament buy-in as an amount in cents, with shared instances for three special
 * values: -1 for all buy-ins, null for unknown and 0 for a freeroll. parse turns text into a value
 * and sends numbers through of, so a null or zero amount resolves to the shared constant. toString
 * builds the display text through Translations and NumberFormats, and toKey gives a plain string
 * form. Ordering puts known amounts in numeric order and the unknown value last.
 */
package com.ixmemex.evlador.model;

import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.NumberFormats;
import com.google.common.collect.Ordering;

import java.util.Locale;
import java.util.Objects;

public class BuyIn implements Comparable {

    /**
     * Null, "-1" and any text that is not an int all give ALL_BUYINS, so unparseable text is
     * treated like "-1". "1500" gives a buy-in of 1500 cents.
     */
    public static BuyIn parse(String s) {
        if (s == null || s.equals("-1")) {
            return ALL_BUYINS;
        } else if (s.equals("unknown")) {
            return UNKNOWN;
        } else {
            try {
                int i = Integer.parseInt(s);
                return BuyIn.of(i);
            } catch (NumberFormatException e) {
                return ALL_BUYINS;
            }
        }
    }

    public static final BuyIn ALL_BUYINS = new BuyIn(-1);
    public static final BuyIn UNKNOWN = new BuyIn(null);
    public static final BuyIn FREEROLL = new BuyIn(0);

    private final Integer value;

    private BuyIn(Integer cents) {
        this.value = cents;
    }

    /**
     * Only null and 0 map to shared constants. A -1 here builds a new object, which still equals
     * ALL_BUYINS because equals compares only the value.
     */
    public static BuyIn of(Integer i) {
        if (i == null) {
            return UNKNOWN;
        } else if (i == 0) {
            return FREEROLL;
        } else {
            return new BuyIn(i);
        }
    }

    public Integer getValue() {
        return value;
    }

    @Override
    public String toString() {
        Locale locale = Locale.getDefault();
        if (value == null) {
            return Translations.translateFor(locale, "filter.buyin.unknown");
        } else if (value == -1) {
            return Translations.translateFor(locale, "filter.buyin.allbuyins");
        } else if (value == 0) {
            return "Freeroll";
        } else {
            // Cents become currency units here, so 1500 is formatted from 15.0.
            return NumberFormats.getSymbolCurrencyFormat(false).format(value / 100.0f);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BuyIn buyIn = (BuyIn) o;
        return Objects.equals(value, buyIn.value);
    }

    @Override
    public int hashCode() {
        return value != null ? value.hashCode() : 0;
    }

    /**
     * Unknown becomes translated text and every other value, including -1, becomes its digits.
     */
    public String toKey() {
        if (value == null) {
            return Translations.translate("filter.buyin.unknown");
        } else {
            return value.toString();
        }
    }

    /**
     * Natural order with nulls last gives -1 < 0 < any positive amount < UNKNOWN.
     */
    public int compareBuyIn(BuyIn o) {
        return Ordering.natural().nullsLast().compare(value, o.value);
    }

    @Override
    public int compareTo(Object o) {
        return compareBuyIn((BuyIn) o);
    }

}
