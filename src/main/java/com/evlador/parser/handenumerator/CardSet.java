/*
 * Wraps a LinkedHashSet of shared card instances. Each card exists only once, so identity alone
 * removes duplicates, and iteration follows insertion order.
 */
package com.evlador.parser.handenumerator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A set of distinct cards that keeps the order they were added in.
 */
public class CardSet {

    /**
     * Package-visible so that HandEvalOld.encode can walk the cards without making a copy.
     */
    final Set<HandEnumeratorCard> cards;

    public CardSet() {
        this.cards = new LinkedHashSet<>();
    }

    public CardSet(HandEnumeratorCard... cards) {
        this.cards = new LinkedHashSet<>(Arrays.asList(cards));
    }

    public CardSet(CardSet cardSet) {
        // Copies the contents, so later changes to either set leave the other unchanged.
        this.cards = new LinkedHashSet<>(cardSet.cards);
    }

    public static CardSet freshDeck() {
        // The order is clubs, diamonds, hearts, spades, each running from deuce to ace, as
        // HandEnumeratorCard stores them.
        return new CardSet(HandEnumeratorCard.all());
    }

    public boolean add(HandEnumeratorCard card) {
        // Returns false when the card is already present, leaving the set unchanged.
        return cards.add(card);
    }

    public boolean removeAll(CardSet cardSet) {
        return cards.removeAll(cardSet.cards);
    }

    public int size() {
        return cards.size();
    }

    public HandEnumeratorCard[] toArray() {
        return cards.toArray(new HandEnumeratorCard[0]);
    }

    public ImmutableCardSet toImmutableCardSet() {
        return new ImmutableCardSet(this);
    }

    List<HandEnumeratorCard> asList() {
        return new ArrayList<>(cards);
    }

    @Override
    public String toString() {
        return cards.toString();
    }
}
