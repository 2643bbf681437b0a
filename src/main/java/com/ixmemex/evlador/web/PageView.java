package com.ixmemex.evlador.web;

import java.awt.Component;

/**
 * Something a tab can show.
 */
interface PageView {

    /**
     * Returns an AWT Component, so any Swing component qualifies.
     */
    Component getComponent();

    void activate();

    /** Sends the page JSON data. */
    void sendData(String json);

    void print();

    void close();
}
