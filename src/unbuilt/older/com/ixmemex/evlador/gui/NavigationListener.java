/*
 * Declares a listener interface with one callback that receives a NavigationEvent; extending
 * EventListener marks it as a standard listener type.
 */
package com.ixmemex.evlador.gui;

import java.util.EventListener;

public interface NavigationListener extends EventListener {

    void navigationPerformed(NavigationEvent e);
}
