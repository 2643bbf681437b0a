/*
 * Lowercases a network's toString using English rules and replaces each space with an underscore,
 * so 'A B' becomes 'a_b'.
 */
package com.ixmemex.evlador.export;

import com.evlador.parser.model.PokerNetwork;

import java.util.Locale;

import org.annotation.marker.UiComponentMarker;

public class NetworkSlug {

    @UiComponentMarker
    public static String slugify(PokerNetwork network) {
        return network.toString().toLowerCase(Locale.ENGLISH).replace(' ', '_');
    }
}
