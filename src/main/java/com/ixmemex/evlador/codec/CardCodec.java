/*
 * Thin adapter that passes stored card values to LongCardCodec.
 */
package com.ixmemex.evlador.codec;

import com.ixmemex.evlador.cardencoding.LongCardCodec;
import com.evlador.parser.model.Cards;

/**
 * Reads the cards stored with a hand: hole cards as a long bit set, the board as an int of up to
 * five cards (see {@link LongCardCodec}).
 */
public final class CardCodec {

    private CardCodec() {
    }

    public static Cards decode(long downCards) {
        return LongCardCodec.decodeCards(downCards);
    }

    /**
     * The overload is chosen by static type: a long reaches decodeCards and an int reaches
     * decodeFiveCards. A hole-card value held in an int would therefore be decoded as a board.
     */
    public static Cards decode(int boardCards) {
        return LongCardCodec.decodeFiveCards(boardCards);
    }
}
