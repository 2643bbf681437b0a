/*
 * Holds an ordered array of cards, which may contain null slots, and converts it to
 * hand-enumerator card sets, HTML markup or joined text. Cards come either from Card objects
 * directly or from text through CardUtils. Comparison, equality and hashing all work position by
 * position on the array, so the same cards in a different order differ until normalise sorts them.
 */
package com.evlador.parser.model;

import com.evlador.parser.handenumerator.CardSet;
import com.evlador.parser.handenumerator.HandEnumeratorCard;
import com.evlador.parser.handenumerator.ImmutableCardSet;
import com.evlador.parser.util.CardUtils;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;

import java.util.Arrays;
import java.util.List;

public class Cards implements Comparable<Cards> {

    /**
     * Orderings used by compareTo. Each compares one attribute by its enum's declared order, and
     * nullsFirst is added where they are called.
     */
    private static final Ordering<Card> BY_SUIT_ORDERING = new Ordering<Card>() {
        @Override
        public int compare(final Card o1, final Card o2) {
            return o1.suit().compareTo(o2.suit());
        }
    };
    private static final Ordering<Card> BY_RANK_ORDERING = new Ordering<Card>() {
        @Override
        public int compare(final Card o1, final Card o2) {
            return o1.rank().compareTo(o2.rank());
        }
    };
    /**
     * Not copied on construction or in getCards, so a caller that changes the array changes this
     * object too.
     */
    private final Card[] cards;

    public Cards() {
        this.cards = new Card[0];
    }

    public Cards(final Card... cards) {
        // Keeps the caller's array itself.
        this.cards = cards;
    }

    public Cards(final String... cardTexts) {
        final Card[] cards = new Card[cardTexts.length];
        for (int i = 0; i < cardTexts.length; i++) {
            // CardUtils.toCard gives null for null text, which leaves a null slot here.
            cards[i] = CardUtils.toCard(cardTexts[i]);
        }
        this.cards = cards;
    }

    public static List<ImmutableCardSet> getCardSets(final List<Cards> cards) {
        final List<ImmutableCardSet> result = Lists.newArrayList();
        for (Cards card : cards) {
            result.add(Cards.getCardSet(card.getCards()).toImmutableCardSet());
        }
        return result;
    }

    /**
     * Every element must be non-null, since each one is dereferenced.
     */
    public static CardSet getCardSet(final Card[] cards) {
        final CardSet cardSet = new CardSet();
        for (Card card : cards) {
            cardSet.add(card.toHandEnumeratorCard());
        }
        return cardSet;
    }

    public CardSet getCardSet() {
        final CardSet cardSet = new CardSet();
        for (Card card : getCards()) {
            cardSet.add(card.toHandEnumeratorCard());
        }
        return cardSet;
    }

    public Card[] getCards() {
        return cards;
    }

    @Override
    public String toString() {
        return "Cards{" +
                (cards == null ? null : Arrays.asList(cards)) +
                '}';
    }

    /**
     * Compares ranks over the positions both arrays share, then suits over those same positions,
     * then the lengths. For example, [Ah] against [Ah, Kd] ties on the shared position and returns
     * 1 - 2 = -1. Null slots sort before cards.
     */
    public int compareTo(final Cards that) {
        for (int i = 0; i < this.cards.length; i++) {
            if (that.cards.length > i) {
                final int comparison = BY_RANK_ORDERING.nullsFirst().compare(this.cards[i], that.cards[i]);
                if (comparison != 0) {
                    return comparison;
                }
            }
        }
        for (int i = 0; i < this.cards.length; i++) {
            if (that.cards.length > i) {
                final int comparison = BY_SUIT_ORDERING.nullsFirst().compare(this.cards[i], that.cards[i]);
                if (comparison != 0) {
                    return comparison;
                }
            }
        }
        return this.cards.length - that.cards.length;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final Cards cards1 = (Cards) o;

        // Order-sensitive: [Ah, Kd] and [Kd, Ah] are not equal.
        return Arrays.equals(cards, cards1.cards);
    }

    @Override
    public int hashCode() {
        return cards != null ? Arrays.hashCode(cards) : 0;
    }

    /**
     * Looks each card up again by its text instead of using the instance stored in the Card. A
     * null slot throws.
     */
    public CardSet toCardSet() {
        CardSet cardSet = new CardSet();
        for (Card card : cards) {
            cardSet.add(HandEnumeratorCard.getInstance(card.toString()));
        }
        return cardSet;
    }

    /**
     * Builds one font tag per non-null card, separated by spaces. The inverse colour is used only
     * when both flags are true; otherwise the normal colour is used. The result opens with an html
     * tag and never closes it, and an empty or all-null array gives only that tag.
     */
    public String mapToHtml(boolean renderInColor, boolean enableInverseRendering) {
        String string = "";
        for (Card card : cards) {
            if (card != null) {
                String colorAsHexValue;
                if (renderInColor && enableInverseRendering) {
                    colorAsHexValue = card.suit().getRenderColor(true);
                } else {
                    colorAsHexValue = card.suit().getRenderColor(false);
                }

                String s = "<font face=monospaced color=" + colorAsHexValue + ">" + card.rank() + "" + card.suit().getSymbol() + "</font>";
                string = string + s;
                string = string + " ";
            }
        }
        // trim drops the space left after the last card.
        string = "<html>" + string.trim();
        return string;
    }

    public String mapToHtmlNightView() {
        // A dark background takes the light colours that mapToHtml uses for inverse rendering.
        return mapToHtml(true, true);
    }

    public static String join(Card[] cards, String separator) {
        // Nulls are skipped, and each card shows as its rank text followed by its suit text.
        return Joiner.on(separator).skipNulls().join(cards);
    }

    /**
     * Returns a sorted copy, highest byte code first and nulls last: [Kd, Ah] becomes [Ah, Kd],
     * since Ah is 48 and Kd is 47. An empty array, or one whose first slot is null, returns this
     * unchanged even if later slots are unsorted.
     */
    public Cards normalise() {
        if (cards.length == 0 || this.cards[0] == null) {
            return this;
        } else {
            Card[] copy = new Card[cards.length];
            System.arraycopy(this.cards, 0, copy, 0, copy.length);
            Arrays.sort(copy, Ordering.<Card>natural().reverse().nullsLast());
            return new Cards(copy);
        }
    }

    public int size() {
        return this.cards.length;
    }
}
