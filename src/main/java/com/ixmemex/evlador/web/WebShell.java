/*
 * Acts only as a holder for the Navigator interface, and its private constructor keeps it from
 * being instantiated. Navigator pairs screen keys with titles for listing, and show opens a screen
 * by its key.
 */
package com.ixmemex.evlador.web;

import java.util.Collection;

/**
 * The web shell's view of the main window's screens, as the pages that link to other screens use
 * it.
 */
public final class WebShell {

    private WebShell() {
    }

    /** Lists the screens the main window offers and opens one of them. */
    public interface Navigator {

        /** The keys of the screens offered, in the order they are listed. */
        Collection<String> screenIds();

        /** The title of a screen. */
        String labelOf(String id);

        /** Opens a screen. */
        void show(String id);
    }
}
