/*
 * Makes a read-only view of a CardSet: the constructor passes the given set to the CardSet
 * constructor, getCards returns an ImmutableList copy of its cards, and add and removeAll always
 * throw UnsupportedOperationException.
 */
package com.evlador.parser.handenumerator;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * A card set fixed at creation; adding or removing cards throws UnsupportedOperationException.
 */
public class ImmutableCardSet extends CardSet {

    public ImmutableCardSet(CardSet cardSet) {
        super(cardSet);
    }

    public List<HandEnumeratorCard> getCards() {
        return ImmutableList.copyOf(asList());
    }

    @Override
    public boolean add(HandEnumeratorCard card) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean removeAll(CardSet cardSet) {
        throw new UnsupportedOperationException();
    }
}
