/*
 * The operations start-up code uses to drive a splash window's progress, visibility and closing.
 */
package com.ixmemex.evlador.gui.forms;

/**
 * The splash window shown while the program starts.
 */
public interface SplashView {

    /** From 0 at the start to 1 when loading is done. */
    void setProgress(float progress);

    void setResizable(boolean resizable);

    void setVisible(boolean visible);

    void close();
}
