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

    void refresh();

    void navigate(String path);

    void onShow();

    void onHide();
}
