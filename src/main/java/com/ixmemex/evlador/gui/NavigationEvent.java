/*
 * Enumerates navigation moves (previous, next, home, end, paging) plus starring and unstarring.
 */
package com.ixmemex.evlador.gui;

public enum  NavigationEvent {

    PREVIOUS,
    NEXT,
    HOME,
    END,
    PAGE_UP,
    PAGE_DOWN,
    STAR,
    UNSTAR;

}
