/*
 * Packs cards into an int, six bits per card with the first card lowest, and unpacks them,
 * converting each card to and from a byte through CardUtils. encodeCards and decodeCards handle a
 * hand of up to six cards, padding missing positions with zero. encodeBoardCards packs flop, turn
 * and river into five slots, and decodeFiveCards reads those five slots back.
 */
package com.ixmemex.evlador.cardencoding;

import com.google.common.base.Preconditions;
import com.evlador.parser.model.Card;
import com.evlador.parser.model.Cards;
import com.evlador.parser.util.CardUtils;

import org.jetbrains.annotations.NotNull;

public class IntCardCodec {

    /**
     * Shift binds tighter than &, so this is (val >> (pos-1)*6) & 0x3F. For example, pos 3 shifts
     * by 12 and keeps bits 12 to 17. A pos outside 1 to 6 throws IllegalArgumentException.
     */
    private static byte extractCard6Bit(int val, int pos) {
        Preconditions.checkArgument(pos >= 1 && pos <= 6);
        return (byte) (val >> (pos - 1) * 6 & 0x0000003F);
    }

    private static byte cardByteAt(Cards cards, int i) {
        // Positions past the end of the hand encode as 0, so a two-card hand fills slots 3 to 6
        // with zero.
        if (cards.getCards().length <= i) {
            return 0;
        }
        else {
            return CardUtils.toByte(cards.getCards()[i]);
        }
    }

    // six bits per card, the first card in the lowest bits
    private static int packBytesToInt(byte... cardBytes) {
        int result = 0;
        for (int i = 0; i < cardBytes.length; i++) {
            // Slot i lands at bit i*6. For example, bytes 5 and 9 give 5 | 9<<6 = 581.
            result |= cardBytes[i] << i * 6;
        }

        return result;
    }

    public static int encodeCards(Cards cards) {
        if (cards == null) {
            return 0;
        }

        byte card1 = cardByteAt(cards,0);
        byte card2 = cardByteAt(cards,1);
        byte card3 = cardByteAt(cards,2);
        byte card4 = cardByteAt(cards,3);
        byte card5 = cardByteAt(cards,4);
        byte card6 = cardByteAt(cards,5);
        return packBytesToInt(card1, card2, card3, card4, card5, card6);
    }

    public static Cards decodeCards(int cards) {
        Card hole1 = CardUtils.toCard(extractCard6Bit(cards,1));
        Card hole2 = CardUtils.toCard(extractCard6Bit(cards,2));

        Card flop1 = CardUtils.toCard(extractCard6Bit(cards,3));
        Card flop2 = CardUtils.toCard(extractCard6Bit(cards,4));
        Card flop3 = CardUtils.toCard(extractCard6Bit(cards,5));
        Card flop4 = CardUtils.toCard(extractCard6Bit(cards,6));

        // The hole pair and the next pair are all-or-nothing. If either card of a pair converts to
        // null, that pair and every later slot are dropped, so the result holds 0, 2, 4, 5 or 6
        // cards.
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
    public static int encodeBoardCards(Card[] flop, Card turn, Card river) { //main difference with Cards a board may be missing cards
        // A non-null flop must hold at least three cards. A null flop zeroes slots 1 to 3, while a
        // null turn or river zeroes only its own slot.
        byte flop1 = flop == null ? (byte)0 : CardUtils.toByte(flop[0]);
        byte flop2 = flop == null ? (byte)0 : CardUtils.toByte(flop[1]);
        byte flop3 = flop == null ? (byte)0 : CardUtils.toByte(flop[2]);
        byte turn1 = turn == null ? (byte)0 : CardUtils.toByte(turn);
        byte river1 = river == null ? (byte)0 : CardUtils.toByte(river);
        return packBytesToInt(flop1, flop2, flop3, turn1, river1);
    }
    @NotNull

    public static Cards decodeFiveCards(int cardsAsInt) {
        // This reads the same layout encodeBoardCards writes: bits 0 to 17 hold the flop, bits 18
        // to 23 the turn and bits 24 to 29 the river.
        byte card1 = (byte)(cardsAsInt & 0x0000003F);
        byte card2 = (byte)((cardsAsInt >> 6) & 0x0000003F);
        byte card3 = (byte)((cardsAsInt >> 12) & 0x0000003F);
        byte card4 = (byte)((cardsAsInt >> 18) & 0x0000003F);
        byte card5 = (byte)((cardsAsInt >> 24) & 0x0000003F);

        // Unlike decodeCards, nothing here checks for null. Each slot goes to the Cards
        // constructor exactly as toCard returns it, so the result always has five entries.
        Card ocard1 = CardUtils.toCard(card1);
        Card ocard2 = CardUtils.toCard(card2);
        Card ocard3 = CardUtils.toCard(card3);
        Card ocard4 = CardUtils.toCard(card4);
        Card ocard5 = CardUtils.toCard(card5);
        return new Cards(ocard1,ocard2,ocard3,ocard4,ocard5);
    }
}
