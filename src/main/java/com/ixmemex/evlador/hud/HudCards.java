/*
 * Pairs one set of an opponent's shown down cards with a position label, and turns a stored
 * position id and a table size into such a label through Position.findById and the replayer's
 * position labels.
 */
package com.ixmemex.evlador.hud;

import com.ixmemex.evlador.replayer.PositionLabels;
import com.evlador.parser.model.Cards;
import com.evlador.parser.model.Position;

/**
 * One set of down cards an opponent showed, with the short label of the position he held them in.
 */
public class HudCards {

    private final Cards cards;
    /**
     * Kept as given; only the cards have a getter here.
     */
    private final String position;

    public HudCards(Cards cards, String position) {
        this.cards = cards;
        this.position = position;
    }

    /**
     * The label of a stored position id at a table of the given size, such as "BTN" or "UTG".
     */
    public static String positionLabel(int positionId, int tableSize) {
        return PositionLabels.getPositionLabel(Position.findById(positionId), tableSize, true);
    }

    public Cards getCards() {
        return cards;
    }
}
