/*
 * create returns an empty label with no cards shown yet.
 */
package com.ixmemex.evlador.gui.components;

/**
 * The cards label under the name the HUD uses; it starts empty until setCards.
 */
public class CardsView extends CardsLabel {

    public static CardsView create() {
        return new CardsView();
    }
}
