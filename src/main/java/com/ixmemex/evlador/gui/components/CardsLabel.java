/*
 * Renders a Cards value as HTML label text, choosing the night-view markup when the theme manager
 * is in night mode.
 */
package com.ixmemex.evlador.gui.components;

import com.ixmemex.evlador.ThemeManager;
import com.evlador.parser.model.Cards;

import javax.swing.JLabel;

/**
 * Shows cards as rank and suit symbol, each suit in its colour.
 */
public class CardsLabel extends JLabel {

    /**
     * Leaves the text unset until setCards is called.
     */
    public CardsLabel() {
    }

    public CardsLabel(Cards cards) {
        setCards(cards);
    }

    public void setCards(Cards cards) {
        // The theme is checked on each call, so setCards must run again to recolour the cards
        // after a mode switch.
        setText(ThemeManager.getInstance().isNightViewMode() ? cards.mapToHtmlNightView() : cards.mapToHtml(false, true));
    }
}
