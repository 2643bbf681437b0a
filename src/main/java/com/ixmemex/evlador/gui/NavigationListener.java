/*
 * Callback interface for NavigationEvent; extends EventListener for listener lists.
 */
package com.ixmemex.evlador.gui;

import java.util.EventListener;

public interface NavigationListener extends EventListener {

    void navigationPerformed(NavigationEvent e);
}
