/*
 * Turns a poker network into a lowercase, underscore-joined key, e.g. "Some Network" becomes
 * "some_network".
 */
package com.ixmemex.evlador.export;

import com.evlador.parser.model.PokerNetwork;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;

public class PokerNetworkNames {

    @NotNull
    public static String toFileKey(PokerNetwork pokerNetwork) {
        return pokerNetwork.toString().toLowerCase(Locale.ENGLISH).replace(' ', '_');
    }

}
