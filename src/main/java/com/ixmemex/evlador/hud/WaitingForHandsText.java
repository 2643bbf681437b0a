package com.ixmemex.evlador.hud;

import com.ixmemex.evlador.model.TableKey;
import com.ixmemex.evlador.translations.Translations;
import com.evlador.parser.model.PokerNetwork;

import java.util.Collection;

/**
 * The "waiting for hands" placeholder text shown on a table when no hand is being dealt, and the check that recognises it.
 */
final class WaitingForHandsText {
    private static final String WAITING_SHORT_KEY = "hudstate.waitingforhands.short";
    private static final String WAITING_KEY = "hudstate.waitingforhands";

    private WaitingForHandsText() {
    }

    /**
     * The short waiting text for a freshly-detected table, or {@code null} when the short form was not requested, the network is
     * unknown, or a table of the same network is already on screen.
     *
     * @param shortVariant   whether the short form was requested
     * @param network        the new table's network, or null when undetermined
     * @param existingKeys   the keys of the tables already on screen
     */
    static String waitingMessageFor(boolean shortVariant, PokerNetwork network, Collection<TableKey> existingKeys) {
        // A null network returns null right away, so getText is never called on it.
        if (!shortVariant || network == null) {
            return null;
        }
        for (TableKey key : existingKeys) {
            // Networks are compared by identity, so any table already shown on the same network
            // suppresses the short text.
            if (key.getNetwork() == network) {
                return null;
            }
        }
        return Translations.get(WAITING_SHORT_KEY, network.getText());
    }

    /** The full waiting text for a table on the given network. */
    static String waitingMessage(PokerNetwork network) {
        return Translations.get(WAITING_KEY, network.getText());
    }

    /** Whether {@code text} is the short waiting text. */
    static boolean isWaitingMessage(String text) {
        if (text == null) {
            return false;
        }
        // Split the short text around a placeholder argument to get its fixed prefix and suffix
        String[] prefixParts = Translations.get(WAITING_SHORT_KEY, "\0").split("\0", -1);
        return text.startsWith(prefixParts[0])
                && text.endsWith(prefixParts[prefixParts.length - 1])
                && text.length() > prefixParts[0].length();
    }
}
