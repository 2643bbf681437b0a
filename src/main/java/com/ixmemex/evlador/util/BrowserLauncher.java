/*
 * A second alias of BrowserUtil; its private constructor keeps it from being instantiated.
 */
package com.ixmemex.evlador.util;

/**
 * {@link BrowserUtil} under the name some screens use.
 */
public class BrowserLauncher extends BrowserUtil {

    private BrowserLauncher() {
    }
}
