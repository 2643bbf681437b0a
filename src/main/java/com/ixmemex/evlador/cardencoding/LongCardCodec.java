/*
 * Does the same six-bits-per-card packing as the int codec but into a long. encodeCards and
 * decodeCards cover a hand of up to six cards, and encodeBoardCards writes flop, turn and river
 * into five slots. decodeFiveCards reads those five slots back. Empty positions are written as
 * zero, and CardUtils does every card-to-byte conversion in both directions.
 */
package com.ixmemex.evlador.cardencoding;

import com.google.common.base.Preconditions;
import com.evlador.parser.model.Card;
import com.evlador.parser.model.Cards;
import com.evlador.parser.util.CardUtils;

import org.jetbrains.annotations.NotNull;

public class LongCardCodec {

    private static byte extractCard6Bit(long val, int pos) {
        Preconditions.checkArgument(pos >= 1 && pos <= 6);
        // Parsed as (val >> (pos-1)*6) & 0x3F. For example, pos 6 shifts by 30 and keeps bits 30
        // to 35. A pos outside 1 to 6 throws IllegalArgumentException.
        return (byte) (val >> (pos - 1) * 6 & 0x0000003F);
    }

    private static byte cardByteAt(Cards cards, int i) {
        // Indexes past the hand's length give 0, so a hand with fewer than six cards is
        // zero-padded in its upper slots.
        if (cards.getCards().length <= i) {
            return 0;
        }
        else {
            return CardUtils.toByte(cards.getCards()[i]);
        }
    }

    // six bits per card, the first card in the lowest bits
    private static long packBytesToLong(byte... cardBytes) {
        long result = 0L;
        for (int i = 0; i < cardBytes.length; i++) {
            // The byte is widened to long before the shift, so the shift runs in 64 bits and slot
            // 6 at bits 30 to 35 is kept. For example, a byte 1 in slot 6 gives 1L << 30.
            result |= (long) cardBytes[i] << i * 6;
        }

        return result;
    }

    public static long encodeCards(Cards cards) {
        if (cards == null) {
            return 0L;
        }

        byte card1 = cardByteAt(cards,0);
        byte card2 = cardByteAt(cards,1);
        byte card3 = cardByteAt(cards,2);
        byte card4 = cardByteAt(cards,3);
        byte card5 = cardByteAt(cards,4);
        byte card6 = cardByteAt(cards,5);

        return packBytesToLong(card1, card2, card3, card4, card5, card6);
    }

    public static Cards decodeCards(long cards) {
        Card hole1 = CardUtils.toCard(extractCard6Bit(cards,1));
        Card hole2 = CardUtils.toCard(extractCard6Bit(cards,2));

        Card flop1 = CardUtils.toCard(extractCard6Bit(cards,3));
        Card flop2 = CardUtils.toCard(extractCard6Bit(cards,4));
        Card flop3 = CardUtils.toCard(extractCard6Bit(cards,5));
        Card flop4 = CardUtils.toCard(extractCard6Bit(cards,6));

        // Pairs are decoded all-or-nothing. A null hole card gives an empty Cards, and a null in
        // the second pair keeps just the hole cards. A null at slot 5 gives four cards and a null
        // at slot 6 gives five.
        if (hole1 == null || hole2== null) {
            return new Cards();
        } else if (flop1 == null || flop2== null) {
            return new Cards(hole1, hole2);
        } else if (flop3 == null) {
            return new Cards(hole1, hole2, flop1, flop2);
        } else if (flop4 == null) {
            return new Cards(hole1, hole2, flop1, flop2, flop3);
        } else {
            return new Cards(hole1, hole2, flop1, flop2, flop3, flop4);
        }
    }

    public static long encodeBoardCards(Card[] flop, Card turn, Card river) { //main difference with Cards a board may be missing cards
        // A non-null flop array must have at least three elements. Each null argument leaves only
        // its own slots at zero.
        byte flop1 = flop == null ? (byte)0 : CardUtils.toByte(flop[0]);
        byte flop2 = flop == null ? (byte)0 : CardUtils.toByte(flop[1]);
        byte flop3 = flop == null ? (byte)0 : CardUtils.toByte(flop[2]);
        byte turn1 = turn == null ? (byte)0 : CardUtils.toByte(turn);
        byte river1 = river == null ? (byte)0 : CardUtils.toByte(river);

        return packBytesToLong(flop1, flop2, flop3, turn1, river1);
    }

    @NotNull

    public static Cards decodeFiveCards(int cardsAsInt) {
        byte card1 = (byte)(cardsAsInt & 0x0000003F);
        byte card2 = (byte)((cardsAsInt >> 6) & 0x0000003F);
        byte card3 = (byte)((cardsAsInt >> 12) & 0x0000003F);
        byte card4 = (byte)((cardsAsInt >> 18) & 0x0000003F);
        byte card5 = (byte)((cardsAsInt >> 24) & 0x0000003F);

        // No null check is made, so all five slots go to Cards as toCard returns them.
        Card ocard1 = CardUtils.toCard(card1);
        Card ocard2 = CardUtils.toCard(card2);
        Card ocard3 = CardUtils.toCard(card3);
        Card ocard4 = CardUtils.toCard(card4);
        Card ocard5 = CardUtils.toCard(card5);
        return new Cards(ocard1,ocard2,ocard3,ocard4,ocard5);
    }
}
