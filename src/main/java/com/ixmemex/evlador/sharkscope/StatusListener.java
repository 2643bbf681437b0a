/*
 * Callback interface with one method that receives a status message string.
 */
package com.ixmemex.evlador.sharkscope;

public interface StatusListener {

    void showStatus(String message);

}
